/*
 * Spring Boot entry point for the monitor service; main passes its arguments to SpringApplication,
 * which builds and starts the context.
 */
package com.tydic.mcmp.monitor;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * 监控服务启动类
 */
@SpringBootApplication
public class McmpMonitorApplication {

    public static void main(String[] args) {
        SpringApplication.run(McmpMonitorApplication.class, args);
    }
}
