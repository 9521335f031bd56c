/*
 * Dynamic proxy that writes Android verbose log lines for traced calls, their returns and their
 * exceptions. The constructor settles on one default TraceType: the explicit argument first, then
 * the target class's Trace annotation, then the first annotated interface. A Trace annotation on
 * an individual method overrides that default. TraceType builds a MethodInfo for each method,
 * holding prefixes, suffixes and redaction flags, and the onInvoke, onReturn and onException hooks
 * called by TraceProxy assemble log lines from it. Arguments marked Redact are printed as
 * [redacted].
 */
package com.brivero.log;

import android.util.Log;

import com.brivero.log.TraceType.MethodInfo;
import com.brivero.utils.StrUtils;

import java.lang.reflect.Method;

/**
 * Proxy that logs invocations, returns and exceptions of the traced methods,
 * as controlled by {@link Trace} annotations or a given {@link TraceType}.
 */
public class LogProxy<T> extends TraceProxy<T, MethodInfo> {
    /**
     * Length limit handed to StrUtils.appendObject for each rendered argument or value.
     */
    private static final int MAX_LOG_LEN = 4000;
    /**
     * Marker placed at the start of every message and in place of each newline inside it.
     */
    private static final String LINE_PREFIX = "}>";

    /**
     * @param target       Object to wrap for method trace logging.
     * @param traceType    Tracing rules for target.
     * @param extraIFs     Extra interfaces to trace.
     * @throws IllegalArgumentException if traceType is null and no
     *             {@link Trace} annotation provides one
     */
    public LogProxy(T target, TraceType traceType, Class<?>... extraIFs) {
        super(target, extraIFs);
        Trace traceAnnotation;
        // The target's class annotation is checked first; Trace is @Inherited, so an annotation on
        // a superclass also counts.
        if (traceType == null) {
            traceAnnotation = getPrimaryTarget().getClass().getAnnotation(Trace.class);
            if (traceAnnotation != null)
                traceType = traceAnnotation.value();
        }
        // Interfaces are scanned in getInterfaces order, and the first non-null value found wins.
        if (traceType == null) {
            Class<?>[] interfaces = getInterfaces();
            for (Class<?> iface : interfaces) {
                traceAnnotation = iface.getAnnotation(Trace.class);
                if (traceAnnotation != null) {
                    traceType = traceAnnotation.value();
                    if (traceType != null)
                        break;
                }
            }
        }
        if (traceType == null)
            throw new IllegalArgumentException("Object has no @Trace annotation, "
                + "so a TraceType needs to be provided");
        mTraceType = traceType;
    }

    /**
     * @param target Object to wrap for method trace logging. target or its
     *            interfaces are required to have {@link com.brivero.log.Trace}
     * @param extraIFs Extra interfaces to trace.
     */
    public LogProxy(T target, Class<?>... extraIFs) {
        this(target, null, extraIFs);
    }

    private TraceType mTraceType;
    /**
     * Set from getPrimaryType() after the superclass constructor returns and before the
     * constructor body runs.
     */
    private String mTag = getPrimaryType().getName();

    @Override
    protected MethodInfo getMethodInfo(Method method, boolean nonOverloaded) {
        Trace methodTrace = method.getAnnotation(Trace.class);
        TraceType traceType = null;
        // A method-level Trace takes precedence over the default. NONE yields a null MethodInfo,
        // which TraceProxy treats as untraced and passes straight through.
        if (methodTrace != null)
            traceType = methodTrace.value();
        if (traceType == null)
            traceType = mTraceType;
        return traceType.getMethodInfo(this, method, nonOverloaded);
    }

    protected void log(String content) {
        // Example: content "a\nb" is logged as "}>a}>b".
        content = content.replace("\n", LINE_PREFIX);
        Log.v(mTag, LINE_PREFIX + content);
    }

    protected void log(String methodPart, String returnOrThrows,
        boolean showArgs,
        boolean showVal, boolean[] showArg,
        Object[] args, Object val)
    {
        StringBuilder line = new StringBuilder();
        line.append(methodPart);
        // Arguments are joined with ", ". showArg comes from the method's parameter annotations,
        // so it is indexed by the same positions as args.
        if (showArgs && args != null && args.length > 0) {
            boolean first = true;
            for (int i = 0; i < args.length; ++i) {
                if (first)
                    first = false;
                else
                    line.append(", ");
                if (showArg[i])
                    StrUtils.appendObject(line, args[i], MAX_LOG_LEN);
                else
                    line.append("[redacted]");
            }
        }
        line.append(returnOrThrows);
        if (showVal)
            StrUtils.appendObject(line, val, MAX_LOG_LEN);
        log(line.toString());
    }

    @Override
    protected void onInvoke(MethodInfo methodInfo, Object[] args) {
        // The value is never shown on invoke, so the invoke suffix ")" simply closes the argument
        // list.
        if (methodInfo.mTraceType.mShowInvoke)
            log(methodInfo.mInvokePrefix,
                methodInfo.mInvokeSuffix,
                methodInfo.mTraceType.mShowInvokeArgs,
                false,
                methodInfo.mShowArgument,
                args,
                null);
    }

    @Override
    protected void onReturn(MethodInfo methodInfo, Object[] args, Object returnValue) {
        // mShowReturnValue is already false for void methods and for methods marked RedactReturn;
        // in those cases the line ends at "returned" with no value after it.
        if (methodInfo.mTraceType.mShowReturn)
            log(methodInfo.mReturnPrefix,
                methodInfo.mReturnSuffix,
                methodInfo.mTraceType.mShowReturnArgs,
                methodInfo.mShowReturnValue,
                methodInfo.mShowArgument,
                args,
                returnValue);
    }

    @Override
    protected void onException(MethodInfo methodInfo, Object[] args, Throwable t) {
        // When the exception line is logged, the throwable is always printed after "threw ". The
        // stack trace is a separate message, controlled only by mShowStackTrace, so it can appear
        // even when the exception line is turned off.
        if (methodInfo.mTraceType.mShowException)
            log(methodInfo.mExceptionPrefix,
                methodInfo.mExceptionSuffix,
                methodInfo.mTraceType.mShowExceptionArgs,
                true,
                methodInfo.mShowArgument,
                args,
                t);
        if (methodInfo.mTraceType.mShowStackTrace) {
            log(StrUtils.getStackTraceAsString(t));
        }
    }
}
