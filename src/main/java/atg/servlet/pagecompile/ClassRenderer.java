package atg.servlet.pagecompile;

public interface ClassRenderer
{
}
