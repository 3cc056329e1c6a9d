/*
 * Holds one user-profile response in the code, data and message envelope. The payload wraps a
 * single UserInfoBean. Reaching a user field takes two null checks, one for getData() and one for
 * getUser_info(), because both stay null until set.
 */
package com.oblario.coin.cn.common.http.api.bean;

public class UserProfileBean {

    public int code;
    public DataBean data;
    public String message;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Its only content is user_info, so an empty payload leaves user_info null rather than an
     * object with default values.
     */
    public static class DataBean {

        public UserInfoBean user_info;

        public UserInfoBean getUser_info() {
            return user_info;
        }

        public void setUser_info(UserInfoBean user_info) {
            this.user_info = user_info;
        }

        public static class UserInfoBean {

            public String head_image;
            /**
             * This is a String, not a number, so the text is kept exactly as given and never
             * parsed or range-checked here.
             */
            public String invite_num;
            /**
             * These boolean fields already start with "is", so their accessors become
             * isIs_phone_num_bind, isIs_qq_bind and isIs_weixin_bind. Renaming either the fields
             * or the accessors changes names that other code calls.
             */
            public boolean is_phone_num_bind;
            public boolean is_qq_bind;
            public boolean is_weixin_bind;
            public String name;
            /**
             * This is an int, while red_packet is a double. Only red_packet can carry a fractional
             * amount.
             */
            public int pig_coin_value;
            public double red_packet;
            /**
             * The uid is an int that defaults to 0 when never set, so 0 cannot be told apart from
             * a missing value.
             */
            public int uid;

            public String getHead_image() {
                return head_image;
            }

            public String getInvite_num() {
                return invite_num;
            }

            public String getName() {
                return name;
            }

            public int getPig_coin_value() {
                return pig_coin_value;
            }

            public double getRed_packet() {
                return red_packet;
            }

            public int getUid() {
                return uid;
            }

            public boolean isIs_phone_num_bind() {
                return is_phone_num_bind;
            }

            public boolean isIs_qq_bind() {
                return is_qq_bind;
            }

            public boolean isIs_weixin_bind() {
                return is_weixin_bind;
            }

            public void setHead_image(String head_image) {
                this.head_image = head_image;
            }

            public void setInvite_num(String invite_num) {
                this.invite_num = invite_num;
            }

            public void setIs_phone_num_bind(boolean is_phone_num_bind) {
                this.is_phone_num_bind = is_phone_num_bind;
            }

            public void setIs_qq_bind(boolean is_qq_bind) {
                this.is_qq_bind = is_qq_bind;
            }

            public void setIs_weixin_bind(boolean is_weixin_bind) {
                this.is_weixin_bind = is_weixin_bind;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setPig_coin_value(int pig_coin_value) {
                this.pig_coin_value = pig_coin_value;
            }

            public void setRed_packet(double red_packet) {
                this.red_packet = red_packet;
            }

            public void setUid(int uid) {
                this.uid = uid;
            }
        }
    }
}
