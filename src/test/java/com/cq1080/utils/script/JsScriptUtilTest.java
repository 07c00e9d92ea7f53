/*
 * Writes JS clients for two controller classes into a JUnit temporary directory and inspects the
 * text. UserController has a base mapping, Swagger tags and operations, and one unmapped method.
 * PlainController has no base path and no Swagger annotations. Together they pin the file and
 * function names, the header lines, each endpoint's HTTP method and argument name, and that an
 * existing file is left untouched.
 */
package com.cq1080.utils.script;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;

class JsScriptUtilTest {

    @Api(tags = "Users")
    @RequestMapping("api/user")
    public static class UserController {

        @ApiOperation("Lists users")
        @GetMapping("list")
        public void list() {
        }

        @ApiOperation("Saves a user")
        @PostMapping("save")
        public void save() {
        }

        @ApiOperation("Removes a user")
        @DeleteMapping("remove")
        public void remove() {
        }

        /**
         * It has no mapping annotation, so the generated client must not mention it.
         */
        public void helper() {
        }
    }

    public static class PlainController {

        /**
         * This mapping has no path value; the client is expected to call baseUrl + '/'.
         */
        @GetMapping
        public void all() {
        }

        @PostMapping(path = "save")
        public void save() {
        }
    }

    /**
     * Matches a function name(argument) whose body, without crossing a closing brace, holds
     * '/name', then method: 'method', then the argument key. For example, save/post/data needs
     * save(data) { … '/save', method: 'post', data.
     */
    private static boolean sends(String js, String name, String method, String argument) {
        return Pattern.compile(name + "\\(" + argument + "\\) \\{[^}]*'/" + name + "',\\s+method: '" + method + "',\\s+" + argument + "\\s")
                .matcher(js).find();
    }

    @Test
    void writesClientFromMappingsOnce(@TempDir Path dir) throws IOException {
        JsScriptUtil.createJsScriptFile(UserController.class, dir.toString());
        // The file is named after the base mapping's last segment: api/user gives user.js and
        // function User.
        Path file = dir.resolve("user.js");
        String js = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);

        assertTrue(js.contains("function User(){}"));
        assertTrue(js.contains("const baseUrl = '/api/user'"));
        assertTrue(js.contains("// Users"));
        assertTrue(js.contains("// Lists users") && js.contains("// Saves a user") && js.contains("// Removes a user"));
        // POST sends its payload as data, while GET and DELETE send params.
        assertTrue(sends(js, "save", "post", "data"));
        assertTrue(sends(js, "list", "get", "params"));
        assertTrue(sends(js, "remove", "delete", "params"));
        assertFalse(js.contains("helper"));

        // The file is overwritten with other text, and a second run must leave it as it is, so an
        // existing client is never regenerated.
        Files.write(file, Collections.singletonList("edited"));
        JsScriptUtil.createJsScriptFile(UserController.class, dir.toString());
        assertEquals(Collections.singletonList("edited"), Files.readAllLines(file));
    }

    @Test
    void mappingsWithoutBaseOrPathValue(@TempDir Path dir) throws IOException {
        JsScriptUtil.createJsScriptFile(PlainController.class, dir.toString());
        // Without a base mapping, the file falls back to apijs.js with function Apijs.
        String js = new String(Files.readAllBytes(dir.resolve("apijs.js")), StandardCharsets.UTF_8);

        assertTrue(js.contains("function Apijs(){}"));
        assertTrue(sends(js, "save", "post", "data"));
        assertTrue(js.contains("url: baseUrl + '/',"));
    }
}
