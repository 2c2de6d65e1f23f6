package com.renbelor.tools;

import com.renbelor.model.Occa;

import java.util.Comparator;

/**
 * Orders by ctime parsed as an int, ascending when isAsc is true; ctime must be numeric.
 */
public class CompareMsgs implements Comparator<Occa>{
    private boolean isAsc;
    public CompareMsgs(Boolean _isAsc) {
        super();
        this.isAsc=_isAsc;
    }
  
    @Override
    public int compare(Occa object1,Occa object2) {
        
        if(this.isAsc)
        return Integer.parseInt(object1.getCtime())>Integer.parseInt(object2.getCtime())?1:-1;
        else
        return Integer.parseInt(object1.getCtime())>Integer.parseInt(object2.getCtime())?-1:1;
    }  
  
}
