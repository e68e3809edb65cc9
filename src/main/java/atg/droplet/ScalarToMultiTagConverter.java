package atg.droplet;

/**
 * Marks a converter that turns one submitted string into a multi-valued
 * property value (an array), so a single input may set an array property.
 */
public interface ScalarToMultiTagConverter extends TagConverter
{
}
