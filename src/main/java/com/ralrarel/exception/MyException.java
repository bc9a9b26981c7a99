package com.ralrarel.exception;

import com.google.gson.Gson;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A server reply with a non-zero code. The message is the JSON text JsonConvert builds,
 * {"code":c,"msg":"m"}, and getErrorBean gives its two fields.
 */
public class MyException extends Exception {
    private static final Pattern MESSAGE = Pattern.compile("^\\{\"code\":(-?\\d+),\"msg\":\"(.*)\"\\}$", Pattern.DOTALL);

    private final ErrorBean errorBean;

    public MyException(String message) {
        super(message);
        errorBean = parse(message);
    }

    public ErrorBean getErrorBean() {
        return errorBean;
    }

    /**
     * JsonConvert puts the server's msg in unescaped, so its own layout is read first; other JSON goes
     * through Gson. Text that is neither keeps code 0 and the whole text as msg.
     */
    private static ErrorBean parse(String message) {
        if (message != null) {
            Matcher matcher = MESSAGE.matcher(message);
            if (matcher.matches()) {
                ErrorBean bean = new ErrorBean();
                try {
                    bean.code = Integer.parseInt(matcher.group(1));
                    bean.msg = matcher.group(2);
                    return bean;
                } catch (NumberFormatException ignored) {
                }
            }
            try {
                ErrorBean bean = new Gson().fromJson(message, ErrorBean.class);
                if (bean != null) {
                    return bean;
                }
            } catch (RuntimeException ignored) {
            }
        }
        ErrorBean bean = new ErrorBean();
        bean.msg = message;
        return bean;
    }

    public static class ErrorBean {
        public int code;
        public String msg;
    }
}
