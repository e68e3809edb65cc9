package atg.servlet.pagecompile.taglib.standard;

public interface Constants
{
}
