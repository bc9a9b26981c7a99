package com.bradaria.hjcuser.bean;

/**
 * City search (/citys/search). The reply's data is a list of SearchBean.
 */
public class MulitCitySearchListDataBean {

    /**
     * One search hit. level "2" is a city (province above it), "3" a district (city and province
     * above it); other levels name a province.
     */
    public static class SearchBean {
        private String id;
        private String area_code;
        private String province;
        private String city;
        private String district;
        private String level;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getArea_code() {
            return area_code;
        }

        public void setArea_code(String area_code) {
            this.area_code = area_code;
        }

        public String getProvince() {
            return province;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getDistrict() {
            return district;
        }

        public void setDistrict(String district) {
            this.district = district;
        }

        public String getLevel() {
            return level;
        }

        public void setLevel(String level) {
            this.level = level;
        }

    }
}
