/*
 * Looks up display data for a fixed set of string ids in a static map filled once when the class
 * loads: a title, a channel title, a count and a type code. Each getter checks for the id first
 * and falls back to a default when it is missing, so unknown or null ids return a value instead of
 * throwing.
 */
package com.calvedor.province.constant;

import java.util.HashMap;
import java.util.Map;

public final  class TitleAndColum {
    /**
     * Keys are compared by String equality; ids "3010501" and "4" map to the same title, count and
     * type and differ only in channel title.
     */
    static Map<String,IdTitleColum> data = new HashMap<String, IdTitleColum>();

    static {
        data.put("9110000",new IdTitleColum("地方动态","省辖市政府领导",3,1));
        data.put("9100000",new IdTitleColum("部门动态","省政府部门领导",2,0));
        data.put("3010501",new IdTitleColum("省长活动报道","省领导活动报道",4,2));
        data.put("4",new IdTitleColum("省长活动报道","副省长活动报道",4,2));
    }
    public static String getTitle(String id){
        // A missing id yields an empty string, never null.
        String title = "";
        if(data.containsKey(id)){
            title =  data.get(id).getTitle();
        }
        return title;
    }
    public static String getChannelTitle(String id){
        String title = "";
        if(data.containsKey(id)){
            title =  data.get(id).getChannelTitle();
        }
        return title;
    }
    public static int getNum(String id){
        // Unknown ids get 3; for example getNum("9100000") returns 2 while getNum("x") returns 3.
        int num = 3;
        if(data.containsKey(id)){
            num =  data.get(id).getNum();
        }
        return num;
    }

    public static int getType(String id){
        // Unknown ids get -1, which no entry uses, so a miss stays distinct from the type 0 stored
        // for "9100000".
        int type = -1;
        if(data.containsKey(id)){
            type =  data.get(id).getType();
        }
        return type;
    }


    static class IdTitleColum{

        private String title;
        private String channelTitle;

        private int num;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        private int type;
        public String getTitle() {
            return title;
        }

        public String getChannelTitle() {
            return channelTitle;
        }

        public void setChannelTitle(String channelTitle) {
            this.channelTitle = channelTitle;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public IdTitleColum(String title,String channelTitle,int num,int type){
            this.title = title;
            this.channelTitle = channelTitle;
            this.num = num;
            this.type = type;

        }
    }
}
