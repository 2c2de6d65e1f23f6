package com.renbelor.tools;

import com.renbelor.model.Occa;

import java.util.Comparator;

/**
 * Orders by ctime parsed as an int, ascending when isAsc is true; equal times compare as 0, so a
 * stable sort keeps their order. ctime must be numeric.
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
        return Integer.compare(Integer.parseInt(object1.getCtime()), Integer.parseInt(object2.getCtime()));
        else
        return Integer.compare(Integer.parseInt(object2.getCtime()), Integer.parseInt(object1.getCtime()));
    }  
  
}
