package atg.sgmlparser;

public interface SGMLTagsProcessor
{
}
