/*
 * Models one action of a service description as a name plus an ordered list of arguments, each
 * holding a name, a direction and the name of its related state variable. Arguments are appended
 * through addArgument in call order.
 */
package jp.co.draratro.lfx.common.upnp;

import java.util.ArrayList;

public class action
{

    public String name = "";
    public ArrayList<argument> argumentList = null;

    public class argument
    {
        public String name = "";
        public String direction = "";
        public String relatedStateVariable = "";

        public argument(final String name,final String direction,final String relatedStateVariable)
        {
            this.name = name;
            this.direction = direction;
            this.relatedStateVariable = relatedStateVariable;
        }
    }

    public action(final String name)
    {
        this.name = name;
        this.argumentList = new ArrayList<argument>();
    }

    /**
     * Returns the argument count after appending, so the first call returns 1; it returns 0 only
     * when argumentList is null.
     */
    public int addArgument(final String name,final String direction,final String relatedStateVariable)
    {
        int ret = 0;
        if(this.argumentList != null)
        {
            final argument arg = new argument(name, direction, relatedStateVariable);
            if(arg != null)
            {
                this.argumentList.add(arg);
            }
            ret = argumentList.size();
        }
        return ret;
    }
}
