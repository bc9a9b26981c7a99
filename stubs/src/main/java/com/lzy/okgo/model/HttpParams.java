/*
 * Stand-in for OkGo's com.lzy.okgo.model.HttpParams (see com.lzy.okgo.OkGo): the text fields and files
 * of a POST. A text field replaces an earlier one with the same key (null values are skipped); files
 * are added, so one key can carry several.
 */
package com.lzy.okgo.model;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HttpParams {
    public final LinkedHashMap<String, String> urlParamsMap = new LinkedHashMap<>();
    public final List<FileWrapper> fileParams = new ArrayList<>();

    /** Adds every entry; values of any type are sent as their text. */
    public void put(Map<String, String> params) {
        if (params == null) {
            return;
        }
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) params).entrySet()) {
            Object value = entry.getValue();
            if (entry.getKey() != null && value != null) {
                urlParamsMap.put(entry.getKey().toString(), value.toString());
            }
        }
    }

    public void put(String key, File file, String fileName) {
        if (key != null && file != null) {
            fileParams.add(new FileWrapper(key, file, fileName == null ? file.getName() : fileName));
        }
    }

    public void putFileParams(String key, List<File> files) {
        if (key != null && files != null) {
            for (File file : files) {
                put(key, file, file == null ? null : file.getName());
            }
        }
    }

    public static class FileWrapper {
        public final String key;
        public final File file;
        public final String fileName;

        FileWrapper(String key, File file, String fileName) {
            this.key = key;
            this.file = file;
            this.fileName = fileName;
        }
    }
}
