/*
 * Wraps every method in the ability, comb and busi implementation packages to log each call and to
 * turn exceptions into coded responses. A per-thread map, created by the first intercepted call on
 * a thread, holds a trace id and start time shared by nested calls, so their log lines correlate
 * and elapsed time is measured from the outermost start. Each log line joins traceId|class.method,
 * a START, END or ERROR marker and a payload with '|'. The around advice catches every Throwable,
 * builds the declared return type and stamps an error code on it when it is a McmpRspBaseBo, then
 * clears the map when the entry call ends.
 */
package com.tydic.mcmp.monitor.aop;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Maps;
import com.tydic.mcmp.cloud.common.base.bo.McmpRspBaseBo;
import com.tydic.mcmp.cloud.common.base.exception.McmpBusinessException;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.AfterThrowing;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.annotation.Order;
import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Component;

/**
 * 公共服务调用异常处理
 *
 */
@Aspect
@Component
@Order(20)
public class McmpMonitorServiceLogAdvice {
    /**
     * 日志打印器
     */
    private static final Logger log = LoggerFactory.getLogger(McmpMonitorServiceLogAdvice.class);
    private static final String SEPARATOR = "|";
    private static final String CLASS_METHOD_SEPARATOR = ".";
    private static final String TRACE_IDENTIFICATION = "TRACE_ID";
    private static final String START_IDENTIFICATION = "START";
    private static final String ERROR_IDENTIFICATION = "ERROR";
    private static final String END_IDENTIFICATION = "END";
    private static final String VOID_NM = "void";
    /**
     * InheritableThreadLocal, so threads started while a map is set inherit a reference to the
     * same map and log under its trace id.
     */
    private static final InheritableThreadLocal<Map<String, String>> THREAD_MAP = new InheritableThreadLocal<>();

    /**
     * 拦截 ability、comb、busi 三层的实现类方法
     */
    @Pointcut("(execution(* com.tydic.mcmp.monitor.ability.impl..*(..))) || "
            + "(execution(* com.tydic.mcmp.monitor.comb.impl..*(..))) || "
            + "(execution(* com.tydic.mcmp.monitor.busi.impl..*(..)))")
    public void pointCut() {
    }

    /**
     * Narrower pointcut that splits return handling: an ability-layer return ends the trace, inner
     * layers do not.
     */
    @Pointcut("(execution(* com.tydic.mcmp.monitor.ability.impl..*(..)))")
    public void abilityPointCut() {
    }

    @Before("pointCut()")
    public void doBefore(JoinPoint jp) {
        // Only the first intercepted call on a thread creates the map; nested calls reuse its
        // trace id and start time.
        if (THREAD_MAP.get() == null) {
            Map<String, String> mapInfo = Maps.newHashMapWithExpectedSize(2);
            UUID uuid = UUID.randomUUID();
            // Removing hyphens from the UUID leaves a 32-character hex trace id.
            mapInfo.put(TRACE_IDENTIFICATION, uuid.toString().replace("-", ""));
            //开始时间
            mapInfo.put(START_IDENTIFICATION, Long.toString(System.currentTimeMillis()));
            THREAD_MAP.set(mapInfo);
        }

        final String[] infos = new String[3];
        infos[0] = getLogHeadInfo(jp);
        infos[1] = START_IDENTIFICATION;

        //入参
        Object[] params = jp.getArgs();
        // No arguments leaves infos[2] null, printed as empty. One argument is serialized
        // directly; several become a bracketed list, so (req, null) gives [{...},null] because
        // appending a null String writes "null".
        if (params != null && params.length > 0) {
            if (params.length == 1) {
                infos[2] = JSON.toJSONString(params[0]);
            } else {
                StringBuilder paramsStr = new StringBuilder();
                paramsStr.append("[");
                String objStr;
                for (Object obj : params) {
                    objStr = null;
                    if (obj != null) {
                        objStr = JSON.toJSONString(obj);
                    }
                    paramsStr.append(objStr);
                    paramsStr.append(",");
                }
                // This branch has at least two arguments, so a trailing comma is always there to
                // drop.
                paramsStr.setLength(paramsStr.length() - 1);
                paramsStr.append("]");
                infos[2] = paramsStr.toString();
            }
        }

        log.info(getLogInfoByStrings(infos));
    }

    /**
     * 环绕通知：service调用异常捕获处理，确保响应结果中转码处理正确。
     * 1.被拦截service发生运行异常时：业务异常、数据异常、未知异常
     * 2.处理接口返回的异常信息
     * 3.异常情况下：void方法直接返回null
     * 4.异常转码仅处理先前为空的情况。
     */
    @Around("pointCut()")
    public Object around(ProceedingJoinPoint pjp) throws IllegalAccessException, InstantiationException, NoSuchFieldException {
        MethodSignature methodSignature = (MethodSignature) pjp.getSignature();
        Method method = methodSignature.getMethod();
        // 获得被拦截方法的返回类
        Class<?> rspClass = method.getReturnType();
        // On failure of a void method this stays null, so putCodeToRsp does nothing and null is
        // returned.
        Object rspObj = null;
        // 调用开始时线程变量为空即为请求入口，入口调用结束（含异常）时清除
        boolean entry = THREAD_MAP.get() == null;

        try {
            rspObj = pjp.proceed();
        } catch (McmpBusinessException e) {
            // newInstance needs an accessible no-arg constructor on the declared return type.
            if (!VOID_NM.equals(rspClass.getSimpleName())) {
                rspObj = rspClass.newInstance();
            }
            String msgCode = e.getMsgCode();
            String desc = e.getMessage();
            // A missing code or message falls back to 8888, so the response still gets a non-empty
            // code and description.
            if (StringUtils.isEmpty(msgCode)) {
                msgCode = "8888";
            }

            if (StringUtils.isEmpty(desc)) {
                desc = "8888";
            }

            printAopErrorLog(e, "业务调用失败原因：", pjp);
            putCodeToRsp(rspObj, msgCode, desc);
        } catch (DataAccessException e) {
            if (!VOID_NM.equals(rspClass.getSimpleName())) {
                rspObj = rspClass.newInstance();
            }
            printAopErrorLog(e, "数据异常信息：", pjp);
            // Uses the cause's message when there is a cause, otherwise the exception's own.
            putCodeToRsp(rspObj, "8888", "数据异常:" + (e.getCause() != null ? e.getCause().getMessage() : e.getMessage()));
        } catch (Throwable e) {
            if (!VOID_NM.equals(rspClass.getSimpleName())) {
                rspObj = rspClass.newInstance();
            }
            printAopErrorLog(e, "服务调用异常信息：", pjp);
            putCodeToRsp(rspObj, "8888", "失败:" + e.getMessage());
        }
        // Only the outermost call clears the map, on both success and failure, so nested calls
        // keep sharing it.
        if (entry) {
            THREAD_MAP.remove();
        }
        return rspObj;
    }


    /**
     * Ability methods log their END line and then clear the map, closing the trace on a normal
     * return.
     */
    @AfterReturning(returning = "rspObj", pointcut = "pointCut() && abilityPointCut()")
    public void doAfterCall(JoinPoint jp, Object rspObj) {
        doAfterReturning(jp, rspObj);
        THREAD_MAP.remove();
    }

    /**
     * Matches comb and busi methods only, so inner returns log without clearing the shared map.
     */
    @AfterReturning(returning = "rspObj", pointcut = "pointCut() && !abilityPointCut()")
    public void doAfterReturning(JoinPoint jp, Object rspObj) {

        final String[] infos = new String[5];
        infos[0] = getLogHeadInfo(jp);

        long nowTime = System.currentTimeMillis();
        infos[1] = END_IDENTIFICATION;

        // Only McmpRspBaseBo results get a payload and duration; other values log just the head
        // and END. With debug on, the whole response fills slot 2 and slot 3 stays empty.
        if (rspObj instanceof McmpRspBaseBo) {
            McmpRspBaseBo resp = (McmpRspBaseBo) rspObj;
            if (log.isDebugEnabled()) {
                infos[2] = JSON.toJSONString(rspObj);
            } else {
                infos[2] = resp.getRespCode();
                infos[3] = resp.getRespDesc();
            }
            // Time since the outermost START: a start of 1000 and now of 1250 gives 用时：250ms.
            infos[4] = "用时：" + (nowTime - Long.parseLong(THREAD_MAP.get().get(START_IDENTIFICATION))) + "ms";
        }

        log.info(getLogInfoByStrings(infos));
    }

    @AfterThrowing(throwing = "ex", pointcut = "pointCut()")
    public void doAfterThrowing(JoinPoint jp, Throwable ex) {
        printAopErrorLog(ex, "环绕通知异常信息：", jp);
    }

    private String getLogHeadInfo(JoinPoint jp) {
        // Reads the trace id from the thread map, so doBefore must already have set it on this
        // thread. The target's runtime class is used, giving e.g.
        // abc|com.x.FooImpl.getEcsMetricData.
        StringBuilder logHead = new StringBuilder(THREAD_MAP.get().get(TRACE_IDENTIFICATION) + SEPARATOR);
        final String className = jp.getTarget().getClass().getName();
        final String methodString = jp.getSignature().getName();
        logHead.append(className).append(CLASS_METHOD_SEPARATOR).append(methodString);
        return logHead.toString();
    }

    private String getLogInfoByStrings(String[] infos) {
        StringBuilder str = new StringBuilder();
        for (String info : infos) {
            // Null or blank entries become empty so positions stay fixed: {head, END, null, null,
            // x} yields head|END|||x.
            if (StringUtils.isBlank(info)) {
                info = "";
            }
            str.append(info).append(SEPARATOR);
        }
        if (str.length() > 1) {
            str.setLength(str.length() - 1);
        }
        return str.toString();
    }

    private void printAopErrorLog(Throwable e, String desc, JoinPoint jp) {
        final String[] infos = new String[3];
        infos[0] = getLogHeadInfo(jp);
        infos[1] = ERROR_IDENTIFICATION;
        infos[2] = desc + e.getMessage();
        log.error(getLogInfoByStrings(infos), e);
    }

    /**
     * Writes McmpRspBaseBo's private respCode and respDesc by reflection, only while respCode is
     * still null, so a code the response already carries is kept; null and other types are
     * ignored.
     */
    private void putCodeToRsp(Object object, String code, String desc) throws NoSuchFieldException, IllegalAccessException {
        if (object instanceof McmpRspBaseBo) {
            Field field = McmpRspBaseBo.class.getDeclaredField("respCode");
            field.setAccessible(true);
            // 若未转码，则设置传入的错误码
            if (field.get(object) == null) {
                field.set(object, code);
                // 同时设置响应描述
                field = McmpRspBaseBo.class.getDeclaredField("respDesc");
                field.setAccessible(true);
                field.set(object, desc);
            }
        }
    }
}
