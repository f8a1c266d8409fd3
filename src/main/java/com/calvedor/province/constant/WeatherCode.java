/*
 * Maps a Chinese weather description to the file name of its icon by exact string comparison,
 * returning a two-digit code followed by ".png".
 */
package com.calvedor.province.constant;

public class WeatherCode {

    /**
     * Compares the input against each known phrase in turn with "phrase".equals(weather), so null
     * input throws nothing; a null or unmatched string falls through to "00.png".
     */
    public static String getImgByWeather(String weather){
        // The default equals the first branch's value, so an unknown description cannot be told
        // apart from 晴 by its result.
        String imgName  = "00";
        if("晴".equals(weather)){
            imgName = "00";
        }else if("多云".equals(weather)){
            imgName = "01";
        }else if("阴".equals(weather)){
            imgName = "02";
        }else if("阵雨".equals(weather)){
            imgName = "03";
        }else if("雷阵雨".equals(weather)){
            imgName = "04";
        }else if("雷阵雨伴有冰雹".equals(weather)){
            imgName = "05";
        }else if("雨夹雪".equals(weather)){
            imgName = "06";
        }else if("小雨".equals(weather)){
            imgName = "07";
        }else if("中雨".equals(weather)){
            imgName = "08";
        }else if("大雨".equals(weather)){
            imgName = "09";
        }else if("暴雨".equals(weather)){
            imgName = "10";
        }else if("大暴雨".equals(weather)){
            imgName = "11";
        }else if("特大暴雨".equals(weather)){
            imgName = "12";
        }else if("阵雪".equals(weather)){
            imgName = "13";
        }else if("小雪".equals(weather)){
            imgName = "14";
        }else if("中雪".equals(weather)){
            imgName = "15";
        }else if("大雪".equals(weather)){
            imgName = "16";
        }else if("暴雪".equals(weather)){
            imgName = "17";
        }else if("雾".equals(weather)){
            imgName = "18";
        }else if("冻雨".equals(weather)){
            imgName = "19";
        }else if("沙尘暴".equals(weather)){
            // Compound phrases must match whole: "小到中雨" gives "21.png", not the result for 小雨 or
            // 中雨, and a trailing space gives "00.png".
            imgName = "20";
        }else if("小到中雨".equals(weather)){
            imgName = "21";
        }else if("中到大雨".equals(weather)){
            imgName = "22";
        }else if("大到暴雨".equals(weather)){
            imgName = "23";
        }else if("暴雨到大暴雨".equals(weather)){
            imgName = "24";
        }else if("大暴雨到特大暴雨".equals(weather)){
            imgName = "25";
        }else if("小到中雪".equals(weather)){
            imgName = "26";
        }else if("中到大雪".equals(weather)){
            imgName = "27";
        }else if("大到暴雪".equals(weather)){
            imgName = "28";
        }else if("浮尘".equals(weather)){
            imgName = "29";
        }else if("扬沙".equals(weather)){
            imgName = "30";
        }else if("强沙尘暴".equals(weather)){
            imgName = "31";
        }else if("霾".equals(weather)){
            // 霾 jumps to "53" rather than continuing after "31"; for example "霾" returns "53.png".
            imgName = "53";
        }
        // Every branch sets a two-digit name, so results run from "00.png" to "31.png" plus
        // "53.png".
        return imgName+".png";
    }
}
