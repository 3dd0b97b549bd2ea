/*
 * Serializable record of one save: the user data map, the XP and the day. PlayGamesHelper writes
 * it into the snapshot, and fromBytes reads back only this class and java.lang or java.util types.
 */
package com.zalrotro.schoolboy.playgames;

import java.io.Serializable;
import java.util.Map;

public class SavedGameHolder implements Serializable {

    private final Map<String, ?> data;
    private final long xp;
    private final long day;


    public SavedGameHolder(Map<String, ?> data, long xp, long day){
        this.data = data;
        this.xp = xp;
        this.day = day;
    }

    /**
     * Stored in every serialized save, so changing it makes existing saves fail to deserialize.
     */
    private static final long serialVersionUID = 1 ;

    public static long getSerialVersionUID() {
        return serialVersionUID ;
    }

    public Map<String, ?> getData() {
        return data;
    }

    public long getDay() {
        return day;
    }

    public long getXp() {
        return xp;
    }

}
