/*
 * Models an IP location reply as a tree: a top-level status and address, a content object, and
 * under it an address_detail with province and city plus a point with two coordinate strings. Any
 * level may be null, so a read such as getContent().getPoint().getX() needs a null check at every
 * step.
 */
package com.misaren.explorer.data.location;

/**
 * 百度IP定位结果. status 0 means ok.
 * JSON: {"status": 0, "address": "...", "content": {"address_detail": {"province", "city"},
 * "point": {"x", "y"}}}
 */
public class BindLocation {

    /**
     * An int, so it reads 0 when never set.
     */
    private int status;
    private String address;
    private ContentBean content;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public ContentBean getContent() {
        return content;
    }

    public void setContent(ContentBean content) {
        this.content = content;
    }

    /**
     * Static, so it can be created without an enclosing BindLocation instance.
     */
    public static class ContentBean {

        /**
         * The snake_case field names are also used in the accessor names, getAddress_detail and
         * setAddress_detail.
         */
        private AddressDetailBean address_detail;
        private PointBean point;

        public AddressDetailBean getAddress_detail() {
            return address_detail;
        }

        public void setAddress_detail(AddressDetailBean address_detail) {
            this.address_detail = address_detail;
        }

        public PointBean getPoint() {
            return point;
        }

        public void setPoint(PointBean point) {
            this.point = point;
        }

        public static class AddressDetailBean {

            private String province;
            private String city;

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
        }

        /** 经纬度, kept as strings */
        public static class PointBean {

            /**
             * Convert with Double.parseDouble before any math; it throws NumberFormatException on
             * a non-numeric string and NullPointerException on null.
             */
            private String x;
            private String y;

            public String getX() {
                return x;
            }

            public void setX(String x) {
                this.x = x;
            }

            public String getY() {
                return y;
            }

            public void setY(String y) {
                this.y = y;
            }
        }
    }
}
