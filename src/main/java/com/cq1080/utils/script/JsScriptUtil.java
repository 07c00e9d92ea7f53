/*
 * Turns a Spring controller class into a JavaScript API module. parsingApi reads the class's
 * RequestMapping and Api annotations, plus each mapped method's path, HTTP verb, name and
 * ApiOperation text, into ApiJsScript entries. writeJsToFile then prints those entries as a
 * prototype-based JS class whose methods call an imported request helper. createJsScriptFile runs
 * the two steps in that order. The writer takes the base path and title from the first entry only,
 * which matches all entries when they come from a single class.
 */
package com.cq1080.utils.script;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * JS脚本生成工具类
 */
public class JsScriptUtil {

    public static <T> void createJsScriptFile(Class<T> clz) throws IOException {
        // The file is written into the process's working directory.
        createJsScriptFile(clz, ".");
    }

    public static <T> void createJsScriptFile(Class<T> clz, String fileUrl) throws IOException {
        List<ApiJsScript> apiJsScripts = parsingApi(clz);
        writeJsToFile(apiJsScripts, fileUrl);
    }

    /**
     * This builds one entry per public method, inherited ones included, that carries GetMapping,
     * PostMapping or DeleteMapping, and skips every other method. Only the first path of the class
     * and method mappings is used, whether given as value or path, and a mapping with no path gives
     * an empty one.
     */
    public static <T> List<ApiJsScript> parsingApi(Class<T> clz) {
        RequestMapping requestMapping = AnnotationUtils.getAnnotation(clz, RequestMapping.class);
        String baseUrl = requestMapping != null && requestMapping.value().length > 0 ? requestMapping.value()[0] : "";

        Api title = clz.getAnnotation(Api.class);

        Method[] methods = clz.getMethods();

        List<ApiJsScript> apiJsScripts = new ArrayList<>();

        for (Method method : methods) {
            // When a method carries more than one of the three annotations, the later checks
            // overwrite the earlier ones, so DeleteMapping wins over PostMapping and PostMapping
            // over GetMapping.
            String methodType = "", url = "";
            if (method.isAnnotationPresent(GetMapping.class)) {
                methodType = "get";
                url = firstPath(AnnotationUtils.getAnnotation(method, GetMapping.class).value());
            }
            if (method.isAnnotationPresent(PostMapping.class)) {
                methodType = "post";
                url = firstPath(AnnotationUtils.getAnnotation(method, PostMapping.class).value());
            }
            if (method.isAnnotationPresent(DeleteMapping.class)) {
                methodType = "delete";
                url = firstPath(AnnotationUtils.getAnnotation(method, DeleteMapping.class).value());
            }
            // A method with none of the three annotations keeps an empty verb and is dropped here,
            // even if it has a plain RequestMapping.
            if (!StringUtils.hasLength(methodType)) continue;

            ApiOperation note = method.getAnnotation(ApiOperation.class);

            apiJsScripts.add(
                    ApiJsScript.builder().baseUrl(baseUrl).method(methodType).name(method.getName())
                            .url(url).note(note != null ? note.value() : "").title(title != null ? title.tags()[0] : "").build());
        }
        return apiJsScripts;
    }

    public static void writeJsToFile(List<ApiJsScript> apiJsScripts, String fileUrl) throws IOException {
        // An empty entry list creates no file.
        if (apiJsScripts.size() > 0) {
            // The file and the JS class take the last segment of the first entry's base path:
            // 'api/user' gives user.js and class User. A base of '/' or an empty base has no such
            // segment and falls back to apijs.js.
            String[] split = apiJsScripts.get(0).getBaseUrl().split("/");
            String fileName = split.length < 1 || split[split.length - 1].isEmpty() ? "apijs.js" : split[split.length - 1] + ".js";
            String className = fileName.substring(0, 1).toUpperCase() + fileName.substring(1).replace(".js", "");

            File file = new File(fileUrl + File.separator + fileName);
            // createNewFile returns false when the file already exists, and then nothing is
            // written, so an existing file is left as it was.
            if (file.createNewFile()) {
                PrintStream apijsStream = new PrintStream(new FileOutputStream(file));
                apijsStream.println("import request from '@/utils/request'\n");
                apijsStream.println("// " + apiJsScripts.get(0).getTitle() + "\n");
                // The base path is written with a leading slash, and each url is joined to it with
                // another slash, so base 'api/user' and url 'list' request '/api/user/list'.
                apijsStream.println("const baseUrl = '/" + apiJsScripts.get(0).getBaseUrl() + "'\n");

                apijsStream.println("function " + className + "(){}");
                apijsStream.println(className + ".prototype = {");
                for (ApiJsScript apiJsScript : apiJsScripts) {
                    // Only post entries take an argument named data and pass it under the data
                    // key; get and delete entries take params and pass them under the params key.
                    boolean isPost = "post".equals(apiJsScript.getMethod());
                    apijsStream.println("\t// " + apiJsScript.getNote());
                    apijsStream.println("\t" + apiJsScript.getName() + (isPost ? "(data)" : "(params)") + " {");
                    apijsStream.println("\t\treturn request({");
                    apijsStream.println("\t\t\turl: baseUrl + '/" + apiJsScript.getUrl() + "',");
                    apijsStream.println("\t\t\tmethod: '" + apiJsScript.getMethod() + "',");
                    apijsStream.println("\t\t\t" + (isPost ? "data" : "params"));
                    apijsStream.println("\t\t})");
                    apijsStream.println("\t},\n");
                }
                apijsStream.println("}");
                apijsStream.println("export default new " + className + "()");
                // The stream is closed only after the closing brace and export line are printed,
                // so the written module is complete when this returns normally.
                apijsStream.close();
            }
        }
    }

    private static String firstPath(String[] paths) {
        return paths.length > 0 ? paths[0] : "";
    }
}
