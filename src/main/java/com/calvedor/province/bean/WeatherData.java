/*
 * The weather answer, whose nested RetData holds the current figures as strings.
 */
package com.calvedor.province.bean;

/**
 * The weather answer; retData is missing when the city is unknown or the key is refused.
 */
public class WeatherData {
    /**
     * Callers have to check for null before reading any figure.
     */
    private RetData retData;

    public RetData getRetData() {
        return retData;
    }

    public class RetData {
        private String temp;
        private String h_tmp;
        private String l_tmp;
        /**
         * Field names match the answer's keys, including their case, so they are left as they
         * stand.
         */
        private String WD;
        private String WS;
        private String weather;

        public String getTemp() {
            return temp;
        }

        public String getH_tmp() {
            return h_tmp;
        }

        public String getL_tmp() {
            return l_tmp;
        }

        public String getWD() {
            return WD;
        }

        public String getWS() {
            return WS;
        }

        public String getWeather() {
            return weather;
        }
    }
}
