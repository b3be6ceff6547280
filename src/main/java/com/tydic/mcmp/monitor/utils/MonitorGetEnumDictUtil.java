/*
 * Turns dictionary enum constants into code/name items by calling their getCode and getName
 * methods through reflection.
 */
package com.tydic.mcmp.monitor.utils;

import com.tydic.mcmp.monitor.common.bo.McmpMonitorDictBO;

import java.util.ArrayList;
import java.util.List;

/**
 * 字典枚举转字典项：取枚举的 getCode、getName
 */
public class MonitorGetEnumDictUtil {

    /**
     * Keeps the input order; an empty list yields an empty list.
     */
    public static List<McmpMonitorDictBO> enumToDict(List<Enum> enumList) {
        List<McmpMonitorDictBO> dictList = new ArrayList<>();
        for (Enum item : enumList) {
            McmpMonitorDictBO dict = new McmpMonitorDictBO();
            dict.setCode(getValue(item, "getCode"));
            dict.setName(getValue(item, "getName"));
            dictList.add(dict);
        }
        return dictList;
    }

    /**
     * The getter must be public, take no arguments and return a String; a missing method or
     * failing call becomes IllegalStateException, and a non-String result throws
     * ClassCastException.
     */
    public static String getValue(Enum item, String getter) {
        try {
            return (String) item.getClass().getMethod(getter).invoke(item);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
