/*
 * Formats timestamps for display. The ctime variants take Unix seconds as text, append 000 to get
 * milliseconds and format with fixed patterns, while getSubTime and getSubTimeBySec produce a
 * relative label. The formatters and the single Calendar are static and shared by every call.
 */
package com.renbelor.tools;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    private static final SimpleDateFormat dataFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
    private static final SimpleDateFormat dataFmtSec = new SimpleDateFormat("yyyy-MM-dd");  
    private static final SimpleDateFormat defFormatter = new SimpleDateFormat("HH:mm"); //最小单位分钟 
    private static final SimpleDateFormat msgFormatter = new SimpleDateFormat("MM-dd HH:mm");
    private static Calendar calendar = Calendar.getInstance();
    
    public static final String getSubTimeBySec(String secTime){
        // Appending 000 multiplies by 1000, so 5 becomes 5000 milliseconds; a non-numeric string
        // throws NumberFormatException.
        Date dateBefore = new Date(Long.parseLong(secTime+"000"));  
        return getBeforeTimeStr(dateBefore);
    }
    
    public static final String getTimeMsg(String ctime){
        Date dateBefore = new Date(Long.parseLong(ctime+"000"));  
        return msgFormatter.format(dateBefore);
    }
    
    public static final String getFormateData(String ctime){
        Date dateBefore = new Date(Long.parseLong(ctime+"000"));  
        return dataFormatter.format(dateBefore);
    }
    
    /**
     * Throws the parser's ParseException when strTime does not match yyyy-MM-dd HH:mm:ss.
     */
    public static final String getSubTime(String strTime) throws Exception {  
        Date dateBefore = dataFormatter.parse(strTime);  
        
        return getBeforeTimeStr(dateBefore);
        
    }
    
    /**
     * Compares the calendar fields of now and the given date, from year down to second, and labels
     * the first field that is larger now. A larger year gives the full date, hours give HH:mm, and
     * months, days, minutes and seconds give a count with a unit. For a date three days earlier in
     * the same month, the year and month differences are 0 and the day difference is 3, so the
     * label is 3天前.
     */
    private static String getBeforeTimeStr(Date dateBefore)
    {
        String strResult = "";  
        int subDate =0;
        subDate = getDevTime(Calendar.YEAR,dateBefore); 
        if (subDate > 0) {  
            strResult = dataFmtSec.format(dateBefore);  
        } else {  
            subDate = getDevTime(Calendar.MONTH,dateBefore); 
            if (subDate > 0) {  
                strResult = subDate + "月前";  
            } else {  
                subDate = getDevTime(Calendar.DAY_OF_MONTH,dateBefore); 
                if (subDate > 0){  
                    strResult = subDate + "天前";  
                } else {  
                    subDate = getDevTime(Calendar.HOUR_OF_DAY,dateBefore); 
                    if (subDate > 0) {  
                        strResult = defFormatter.format(dateBefore);  
                    } else {
                        subDate = getDevTime(Calendar.MINUTE,dateBefore); 
                        if (subDate > 0){  
                            strResult = subDate + "分钟前";  
                        } 
                        else
                        {
                            subDate = getDevTime(Calendar.SECOND,dateBefore); 
                            if (subDate > 0){  
                                strResult = subDate + "秒前";  
                            }  
                            else{
                            strResult = defFormatter.format(dateBefore);
                            }
                        }  
                    }  
                }  
            }  
        }
        return strResult;
    }

    /**
     * Sets the shared calendar to now and reads the field, then sets it to dateBefore and reads
     * again, so the result is now minus before for that single field.
     */
    private static int getDevTime(int dateType,Date dateBefore){
        calendar.setTime(new Date());
        int now = calendar.get(dateType);  
        calendar.setTime(dateBefore);
        return now-calendar.get(dateType);
    }
    
}
