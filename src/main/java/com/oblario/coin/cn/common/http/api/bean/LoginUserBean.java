/*
 * Holds a login response: a code and message beside a data object that carries a token and a user
 * info object with a head image, a name, a coin value and a uid. All values pass through public
 * fields and matching getters and setters, with no checks or conversions.
 */
package com.oblario.coin.cn.common.http.api.bean;

/**
 * @doc: 登录用户信息
 */
public class LoginUserBean {

    public int code;
    /**
     * Null until set, so code reaching the token or user info must check data first.
     */
    public DataBean data;
    public String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public static class DataBean {

        /**
         * Stored exactly as given; this class neither checks nor formats it.
         */
        public String token;
        /**
         * Set separately from token, so it can be null even when a token is present.
         */
        public UserInfoBean user_info;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public UserInfoBean getUser_info() {
            return user_info;
        }

        public void setUser_info(UserInfoBean user_info) {
            this.user_info = user_info;
        }

        public static class UserInfoBean {

            /**
             * head_image and name are plain strings; head_image is not parsed or checked here.
             */
            public String head_image;
            public String name;
            /**
             * pig_coin_value and uid are primitive ints, so absent values read 0 and values beyond
             * the int range cannot be held.
             */
            public int pig_coin_value;
            public int uid;

            public String getHead_image() {
                return head_image;
            }

            public void setHead_image(String head_image) {
                this.head_image = head_image;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public int getPig_coin_value() {
                return pig_coin_value;
            }

            public void setPig_coin_value(int pig_coin_value) {
                this.pig_coin_value = pig_coin_value;
            }

            public int getUid() {
                return uid;
            }

            public void setUid(int uid) {
                this.uid = uid;
            }
        }
    }
}
