/*
 * Orders microblog posts by created_at, parsed as yyyy-MM-dd HH:mm:ss, newest first, so a later
 * date1 gives -1. When either date fails to parse, the error is printed and 1 is returned.
 */
package com.renbelor.tools;

import com.renbelor.model.Microblogging;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;

public class CompareWeibo implements Comparator<Microblogging> {
    private static final SimpleDateFormat dataFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    
    @Override
    public int compare(Microblogging object1,Microblogging object2) {
        long date1;
        try {
            date1 = dataFormatter.parse(object1.getCreated_at()).getTime();
            long date2 =dataFormatter.parse(object2.getCreated_at()).getTime();
            return date1>date2?-1:date1==date2?0:1;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 1;
        
    }  
  
}
