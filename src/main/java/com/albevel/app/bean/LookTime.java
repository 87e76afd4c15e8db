/*
 * Holds a type code plus am and pm flags as a Serializable bean, and getTime turns the two flags
 * into a Chinese label for morning, afternoon or both.
 */
package com.albevel.app.bean;

import java.io.Serializable;

public class LookTime implements Serializable{
    
    private static final long serialVersionUID = 1L;

    private int type;
    private int am;
    private int pm;
    
    public int getType() {
        return type;
    }
    public void setType(int type) {
        this.type = type;
    }
    public int getAm() {
        return am;
    }
    public void setAm(int am) {
        this.am = am;
    }
    public int getPm() {
        return pm;
    }
    public void setPm(int pm) {
        this.pm = pm;
    }
    public LookTime(){
        
    }
    public LookTime(int type, int am, int pm) {
        super();
        this.type = type;
        this.am = am;
        this.pm = pm;
    }
    
    /**
     * am=1, pm=0 gives 上午, am=0, pm=1 gives 下午, and both set to 1 gives 上午和下午. Any other
     * combination, including both 0, returns the empty string, and type is not consulted.
     */
    public String getTime(){
        String time = "";
        switch(am){
        case 0:
            switch (pm) {
            case 1:
                time = "下午";
                break;
            default:
                break;
            }
            break;
        case 1:
            switch (pm) {
            case 0:
                time = "上午";
                break;
            case 1:
                time = "上午和下午";
                
            default:
                break;
            }
            break;
        
        }
        return time;
    }
}
