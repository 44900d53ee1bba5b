/*
 * Holds a paged result. The list field is a ListBean of int paging counters, two page-URL strings
 * and a list of DataBeanX groups, and each group pairs a date string with a list of DataBean
 * entries. To reach one entry a caller goes through getList().getData().get(i).getData().get(j).
 * Any link in that chain is null when it was never set, and either list may be empty.
 */
package com.gardadex.bodyfatscale.bean;

import java.util.List;

public class HistoryListInfo {

    private boolean status;
    private String error_code;
    private String error_msg;
    /**
     * Typed as ListBean, unlike the List<?> list field of the other result classes in this
     * package, so getList() returns the paging structure rather than a list.
     */
    private ListBean list;
    /**
     * Here data is the untyped List<?>, the reverse of the other result classes, where data is a
     * DataBean. Elements read back only as Object.
     */
    private List<?> data;

    public List<?> getData() {
        return data;
    }

    public String getError_code() {
        return error_code;
    }

    public String getError_msg() {
        return error_msg;
    }

    public ListBean getList() {
        return list;
    }

    public boolean isStatus() {
        return status;
    }

    public void setData(List<?> data) {
        this.data = data;
    }

    public void setError_code(String error_code) {
        this.error_code = error_code;
    }

    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }

    public void setList(ListBean list) {
        this.list = list;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    /**
     * The paging counters are primitive ints, so an unset one reads as 0 rather than null. For
     * example, a freshly built ListBean reports current_page 0, last_page 0 and total 0.
     */
    public static class ListBean {

        private int to;
        private int total;
        private int current_page;
        private int from;
        private int last_page;
        /**
         * Unlike the int counters, the two page URLs are Strings and stay null until set, so an
         * absent URL can be told apart from an empty one.
         */
        private String next_page_url;
        private int per_page;
        private String prev_page_url;
        /**
         * Each element is one DataBeanX group, and getData hands back this reference as is, not a
         * copy.
         */
        private List<DataBeanX> data;

        public int getCurrent_page() {
            return current_page;
        }

        public List<DataBeanX> getData() {
            return data;
        }

        public int getFrom() {
            return from;
        }

        public int getLast_page() {
            return last_page;
        }

        public String getNext_page_url() {
            return next_page_url;
        }

        public int getPer_page() {
            return per_page;
        }

        public String getPrev_page_url() {
            return prev_page_url;
        }

        public int getTo() {
            return to;
        }

        public int getTotal() {
            return total;
        }

        public void setCurrent_page(int current_page) {
            this.current_page = current_page;
        }

        public void setData(List<DataBeanX> data) {
            this.data = data;
        }

        public void setFrom(int from) {
            this.from = from;
        }

        public void setLast_page(int last_page) {
            this.last_page = last_page;
        }

        public void setNext_page_url(String next_page_url) {
            this.next_page_url = next_page_url;
        }

        public void setPer_page(int per_page) {
            this.per_page = per_page;
        }

        public void setPrev_page_url(String prev_page_url) {
            this.prev_page_url = prev_page_url;
        }

        public void setTo(int to) {
            this.to = to;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        /**
         * Groups entries under a single date string. Because it is nested and static, outside code
         * names it HistoryListInfo.ListBean.DataBeanX.
         */
        public static class DataBeanX {

            private String date;
            private List<DataBean> data;

            public List<DataBean> getData() {
                return data;
            }

            public String getDate() {
                return date;
            }

            public void setData(List<DataBean> data) {
                this.data = data;
            }

            public void setDate(String date) {
                this.date = date;
            }

            /**
             * This class has the same simple name as the DataBean classes in the other result
             * types but is a different class. Refer to it through DataBeanX so the wrong one is
             * not imported.
             */
            public static class DataBean {

                private String history_id;
                /**
                 * The field is spelled BMI in upper case, giving getBMI and setBMI, whereas the
                 * other result classes spell it bmi and use getBmi.
                 */
                private String BMI;
                private String muscleRate;
                /**
                 * visceralFat and weight are double here, not String as in the other result
                 * classes, so they default to 0.0 and can never be null. A value of 0.0 can
                 * therefore mean either an unset field or an actual zero.
                 */
                private double visceralFat;
                private String moisture;
                private double weight;
                private String fatRate;
                private String hour;
                private String boneMass;

                public String getBMI() {
                    return BMI;
                }

                public String getBoneMass() {
                    return boneMass;
                }

                public String getFatRate() {
                    return fatRate;
                }

                public String getHistory_id() {
                    return history_id;
                }

                public String getHour() {
                    return hour;
                }

                public String getMoisture() {
                    return moisture;
                }

                public String getMuscleRate() {
                    return muscleRate;
                }

                public double getVisceralFat() {
                    return visceralFat;
                }

                public double getWeight() {
                    return weight;
                }

                public void setBMI(String BMI) {
                    this.BMI = BMI;
                }

                public void setBoneMass(String boneMass) {
                    this.boneMass = boneMass;
                }

                public void setFatRate(String fatRate) {
                    this.fatRate = fatRate;
                }

                public void setHistory_id(String history_id) {
                    this.history_id = history_id;
                }

                public void setHour(String hour) {
                    this.hour = hour;
                }

                public void setMoisture(String moisture) {
                    this.moisture = moisture;
                }

                public void setMuscleRate(String muscleRate) {
                    this.muscleRate = muscleRate;
                }

                public void setVisceralFat(double visceralFat) {
                    this.visceralFat = visceralFat;
                }

                public void setWeight(double weight) {
                    this.weight = weight;
                }
            }
        }
    }
}
