/*
 * Read-only holder for a device reading: the outer object only wraps Data, and each Data getter
 * returns its field unchanged. Values absent from the answer read as 0, and getData returns null
 * when "data" is missing.
 */
package com.privelor.go7.entity;

/**
 * equi/temperatureAndHumidiyQuery: the home device's readings and alarm bounds, under "data".
 */
public class TempHumidityModel {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * These max and min pairs are the alarm bounds; nothing here checks that min is at most
         * max or that the current reading lies between them.
         */
        private float temperatureMax;
        private float temperatureMin;
        private float humidityMax;
        private float humidityMin;
        private float temperature;
        private float humidity;
        /**
         * allow and ring are int flags that read 0 when the answer omits them; nothing here turns
         * them into booleans.
         */
        private int allow;
        private int ring;

        public float getTemperatureMax() {
            return temperatureMax;
        }

        public float getTemperatureMin() {
            return temperatureMin;
        }

        public float getHumidityMax() {
            return humidityMax;
        }

        public float getHumidityMin() {
            return humidityMin;
        }

        public float getTemperature() {
            return temperature;
        }

        public float getHumidity() {
            return humidity;
        }

        public int getAllow() {
            return allow;
        }

        public int getRing() {
            return ring;
        }
    }
}
