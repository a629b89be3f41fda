/*
 * Integer schema type that reads inclusive bounds from the restriction element into a LongRange
 * and rejects exclusive bounds. It checks the schema default against that range, then uses the
 * range to validate input and to build a numeric widget. Subclasses change only the fallback
 * bounds, through getDefaultMinValue and getDefaultMaxValue.
 */
package net.talvomex.cpe.type;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.InvalidSchemaException;
import net.talvomex.cpe.schema.SchemaHeader;
import net.talvomex.cpe.typecomponent.NumericTypeComponentFactory;
import net.talvomex.cpe.typecomponent.TypeComponent;
import net.talvomex.cpe.view.ErrorTracker;

import org.jdom.Element;

public class LongSimpleType extends NumericSimpleType
{
  private static final long DEFAULT_DEFAULT_VALUE = 0;
  /**
   * The one range used by validate, the implicit default and the component factory.
   */
  private LongRange range;

  //---------------------------------------------------------------------------
  public LongSimpleType()
  {
    // Uses only the default bounds; guiOverrideComponent stays null here.
    range = new LongRange(getDefaultMinValue(), getDefaultMaxValue());
  }

  //---------------------------------------------------------------------------
  public LongSimpleType(Element element, SchemaHeader header) throws InvalidSchemaException
  {
    super(element, header);
    // Bounds are read from the base element returned by getBaseElement, not from the element
    // passed in.
    element = getBaseElement(element, header);
    // Each bound is the schema value if present, else the default. With minInclusive 10 and no
    // maxInclusive, the range is 10..Long.MAX_VALUE. LongRange throws InvalidSchemaException for
    // an unparseable bound or for min greater than max.
    range = new LongRange(parseMinValue(element), parseMaxValue(element));
    try
    {
      // A schema default outside the range is turned into InvalidSchemaException naming the
      // default and the reason.
      validate(getDefaultValue());
    }
    catch (ValidationException e)
    {
      throw new InvalidSchemaException(I18n.getEx("BadSchema.BadDefault", getDefaultValue(), e.getMessage()));
    }
  }

  //---------------------------------------------------------------------------
  protected String parseMaxValue(Element el) throws InvalidSchemaException
  {
    // A maxExclusive child rejects the schema before the inclusive bound is read.
    checkForUnsupported(el, "maxExclusive");
    return parseValue(el, "maxInclusive", getDefaultMaxValue());
  }

  //---------------------------------------------------------------------------
  protected String parseMinValue(Element el) throws InvalidSchemaException
  {
    checkForUnsupported(el, "minExclusive");
    return parseValue(el, "minInclusive", getDefaultMinValue());
  }

  //---------------------------------------------------------------------------
  protected String parseValue(Element el, String elName, long defaultValue) throws InvalidSchemaException
  {
    // A long default is formatted with Long.toString and parsed back by LongRange.
    return this.getElementValue(el, elName, defaultValue);
  }

  //---------------------------------------------------------------------------
  protected long getDefaultMinValue()
  {
    return Long.MIN_VALUE;
  }

  //---------------------------------------------------------------------------
  protected long getDefaultMaxValue()
  {
    return Long.MAX_VALUE;
  }

  //---------------------------------------------------------------------------
  protected String getImplicitDefaultString()
  {
    // The default is 0 unless the range lies wholly above or below zero, when the bound nearest
    // zero is used. PositiveIntSimpleType (min 1) gets "1".
    long defaultValue = DEFAULT_DEFAULT_VALUE;
    if (range.min > 0)
    {
      defaultValue = range.min;
    }
    else if (range.max < 0)
    {
      // With NegativeIntSimpleType's default range, min is Long.MIN_VALUE and max is -1, so this
      // branch gives "-1".
      defaultValue = range.max;
    }
    return Long.toString(defaultValue);
  }

  //---------------------------------------------------------------------------
  public Object getNumericRenderingValue(Object obj)
  {
     String s = (String)obj;
     // An empty string is returned unchanged, so a blank field stays blank. Non-numeric text
     // throws NumberFormatException, which NumericSimpleType.getRenderingValue catches and falls
     // back on.
     return (s.length() == 0) ? (Object)s : new Long(s);
  }

  //---------------------------------------------------------------------------
  public void validate(Object value) throws ValidationException
  {
    // The value must be a String. Both parse failures and out-of-range numbers come back as
    // ValidationException.
    range.assertWithinRange((String) value);
  }

  //---------------------------------------------------------------------------
  public TypeComponent createTypeComponent(TypeInstance somePolicyElementTypeInstance, ErrorTracker errorTracker)
  {
     // Passing the range lets the widget apply the same bounds that validate checks.
     return NumericTypeComponentFactory.createTypeComponent(somePolicyElementTypeInstance, range, guiOverrideComponent);
  }
}
