package com.cq1080.utils.script;

import lombok.Builder;
import lombok.Data;

/**
 * One API entry of a generated JS client
 */
@Data
@Builder
public class ApiJsScript {

    private String baseUrl;

    private String method;

    private String name;

    private String url;

    private String note;

    private String title;
}
