/*
 * Describes one entry of a service state table: its name, data type, default value and event flag,
 * plus optional constraints given as a de-duplicated list of allowed strings or a numeric range.
 */
package jp.co.draratro.lfx.common.upnp;

import java.util.ArrayList;

public class stateVariable
{
    public class valueRange
    {
        public int minimum = 0;
        public int maximum = 0;
        public int step = 0;
        public boolean valid = false;
    }

    public boolean sendEvents = false;
    public String name = "";
    public String dataType = "";
    public String defaultValue = "";
    public ArrayList<String> allowedValueList = null;
    /**
     * Stays null until setAllowedRange is called, so callers must check for null before reading
     * valid.
     */
    public valueRange allowedValueRange = null;

    public stateVariable(final String name,final String dataType,final String defaultValue)
    {
        this.name = name;
        this.dataType = dataType;
        this.defaultValue = defaultValue;
        this.allowedValueList = new ArrayList<String>();
    }

    /**
     * Returns the list size after the call; adding "PLAY" twice to an empty list returns 1 both
     * times.
     */
    public int addAllowedValue(final String value)
    {
        int ret = 0;
        if(allowedValueList != null)
        {
            if(!allowedValueList.contains(value))
            {
                allowedValueList.add(value);
            }
            ret = allowedValueList.size();
        }
        return ret;
    }

    public void setAllowedRange(final int minimum,final int maximum,final int step)
    {
        if(allowedValueRange == null)
        {
            allowedValueRange = new valueRange();
        }
        allowedValueRange.minimum = minimum;
        allowedValueRange.maximum = maximum;
        allowedValueRange.step = step;
        // Repeated calls reuse the same range object and overwrite all three bounds.
        allowedValueRange.valid = true;
    }
}
