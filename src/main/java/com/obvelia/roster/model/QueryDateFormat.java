/*
 * Formats a date once, at construction, using the pattern yyyy-MM-dd'T'HH:mm:ss.SSS in the US
 * locale and the default time zone. toString returns that text for use in queries.
 */
package com.obvelia.roster.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class QueryDateFormat {

    private Date mDate;
    private String mDateValue;

    public QueryDateFormat(Date date) {
        this.mDate = date;
        this.mDateValue = (mDate == null ? null : new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US).format(mDate));
    }

    @Override
    public String toString (){
        return mDateValue;
    }

    public static QueryDateFormat parseDate(Date date){
        // parseDate returns null for a null date; the constructor accepts null, after which
        // toString returns null.
        return date == null ? null : new QueryDateFormat(date);
    }
}
