/*
 * Builds, once at class load, a map from emoticon names to drawable resource ids by scanning the
 * generated R.drawable class for fields that start with "exp_". Each entry is keyed by the rest of
 * the field name, and lookups then read that shared map.
 */
package com.ralrovik.ums.utils;

import com.ralrovik.ums.R;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class ExpressionCaches {

    private static final Map<String,Integer> caches = new HashMap<String, Integer >();
    private static final String TAG = "ExpressionCaches";
    //表情文件名前缀常量
    private static final String PREFIX = "exp_";
    
    /**
     * 通过反射加载所有以exp_为前缀的表情资源
     */
    static {
        // Any exception ends the scan, keeping only the entries added before it.
        try {
            Field[] fields = R.drawable.class.getDeclaredFields();
            if(fields != null){
                String cKey;
                Integer cValue;
                String fieldName;
                for(Field field: fields){
                    //执行查询表情资源名称
                    fieldName = field.getName();
                    if(fieldName.startsWith(PREFIX)){
                        //截取前缀之后的部分
                        cKey = fieldName.substring(PREFIX.length());
                        // field.get(null) reads the static int id, boxed to Integer; a field
                        // exp_smile would give the key "smile".
                        cValue = (Integer) field.get(null);
                        LogUtil.d(TAG, "Add Expression Cache("+cKey+";"+cValue+")");
                        caches.put(cKey, cValue);
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(ExpressionCaches.class.getCanonicalName(), "Build Expression ERROR" + e.toString());
        }
    };
    
    public final static Map<String,Integer> getCaches(){
        // Returns the live map itself, so changes made by a caller are seen by every later lookup.
        return caches;
    };
    
    public static Integer getExpressionValue(String key){
        // String.valueOf turns a null key into the text "null", so a null lookup only matches a
        // resource named exp_null.
        String expressionDrawableName = String.valueOf(key);
        
        if(caches.containsKey(expressionDrawableName)){
            return caches.get(expressionDrawableName);
        }
        return null;
    };
    
    
}
