/*
 * Forwards messages printed through the Logger API to the static Logging facade, at info or detail
 * level as fixed when the instance is built. Trailing values are read as name/value pairs: each
 * even-indexed entry becomes a String (null stays null) and each odd-indexed one is passed
 * unchanged. Up to four pairs go as separate arguments, and any entries past the eighth travel
 * together as one extra array.
 */
package com.brinorix.util;

import com.brinorix.util.logger.Logging;

public class LoggerToILogger extends Logger
{
    /**
     * Set once in the constructor; true sends every message to Logging.info, false to
     * Logging.detail.
     */
    private final boolean infoLevel;
    public LoggerToILogger()
    {
        super();
        this.infoLevel=true;
    }
    public LoggerToILogger(final boolean logToInfo)
    {
        super();
        this.infoLevel=logToInfo;
    }
    @Override
    public synchronized void print(final String id, final Object... values)
    {
        // The branch is picked by pair count. With 0 or 1 value only the id is logged, and a lone
        // unpaired entry is not forwarded, e.g. the fifth of five values.
        if(values.length<2)
        {
            if(this.infoLevel)
                Logging.info(id);
            else
                Logging.detail(id);
        }
        else if(values.length<4)
        {
            if(this.infoLevel)
                Logging.info(id, values[0]==null?null:values[0].toString(), values[1]);
            else
                Logging.detail(id, values[0]==null?null:values[0].toString(), values[1]);
        }
        else if(values.length<6)
        {
            if(this.infoLevel)
                Logging.info(id, values[0]==null?null:values[0].toString(), values[1], values[2]==null?null:values[2].toString(), values[3]);
            else
                Logging.detail(id, values[0]==null?null:values[0].toString(), values[1], values[2]==null?null:values[2].toString(), values[3]);
        }
        else if(values.length<8)
        {
            if(this.infoLevel)
                Logging.info(id, values[0]==null?null:values[0].toString(), values[1], values[2]==null?null:values[2].toString(), values[3], values[4]==null?null:values[4].toString(), values[5]);
            else
                Logging.detail(id, values[0]==null?null:values[0].toString(), values[1], values[2]==null?null:values[2].toString(), values[3], values[4]==null?null:values[4].toString(), values[5]);
        }
        else
        {
            // With 10 values, entries 8 and 9 are copied here and passed after the fourth pair;
            // with exactly 8 values the array is empty.
            final Object[] parameters=new Object[values.length-8];
            for(int i=0;i<parameters.length;++i)
                parameters[i]=values[i+8];

            if(this.infoLevel)
                Logging.info(id, values[0]==null?null:values[0].toString(), values[1], values[2]==null?null:values[2].toString(), values[3], values[4]==null?null:values[4].toString(), values[5], values[6]==null?null:values[6].toString(), values[7], parameters);
            else
                Logging.detail(id, values[0]==null?null:values[0].toString(), values[1], values[2]==null?null:values[2].toString(), values[3], values[4]==null?null:values[4].toString(), values[5], values[6]==null?null:values[6].toString(), values[7], parameters);
        }
    }
}
