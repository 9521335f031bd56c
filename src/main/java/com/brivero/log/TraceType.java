/*
 * Presets for what LogProxy logs on invoke, return and exception. Each preset stores eight flags
 * in constructor order: invoke, invoke args, return, return args, return value, exception,
 * exception args and stack trace. getMethodInfo combines a preset with a reflected method to build
 * a MethodInfo holding ready-made prefix and suffix strings and per-parameter redaction flags.
 * NONE overrides it to return null, so methods using NONE go untraced.
 */
package com.brivero.log;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

public enum TraceType {
    /**
     * VERBOSE logs the invoke with arguments and the return with its value but no arguments.
     * Exceptions are logged without arguments, and the stack trace is logged too.
     */
    VERBOSE(true,true,true,false,true,true,false, true),
    VERBOSE_EMPTY_RETURN(true,true,true,false,false,true,false, true),
    VERBOSE_NO_RETURN(true,true,false,false,false,true,false, true),
    /**
     * No invoke line. The return line shows both arguments and value, and exceptions show
     * arguments and the stack trace.
     */
    VERBOSE_RETURN_ONLY(false,false,true,true,true,true,true, true),
    VERBOSE_EXCEPTIONS(false,false,false,false,false,true,true, true),
    
    /**
     * TERSE logs the invoke without arguments, the return without a value, and exceptions without
     * arguments but with the stack trace.
     */
    TERSE(true,false,true,false,false,true,false, true),
    TERSE_NO_RETURN(true,false,false,false,false,true,false, true),
    TERSE_RETURN_ONLY(false,false,true,false,false,true,false, true),
    TERSE_EXCEPTIONS(false,false,false,false,false,true,false, true),
    TERSE_RETURN_VALUE_ONLY(false,false,true,false,true,true,false, true),
    
    TERSE_WITH_VERBOSE_EXCEPTIONS(true,false,true,false,false,true,true, true),
    TERSE_NO_RETURN_WITH_VERBOSE_EXCEPTIONS(true,false,false,false,false,true,true, true),
    TERSE_RETURN_ONLY_WITH_VERBOSE_EXCEPTIONS(false,false,true,false,false,true,true, true),
    TERSE_RETURN_VALUE_ONLY_WITH_VERBOSE_EXCEPTIONS(false,false,true,false,true,true,true, true),
	
    /**
     * Each *_NO_STACK_TRACE preset repeats the matching preset above, differing only in its last
     * flag, which is false.
     */
    VERBOSE_NO_STACK_TRACE(true,true,true,false,true,true,false, false),
    VERBOSE_EMPTY_RETURN_NO_STACK_TRACE(true,true,true,false,false,true,false, false),
    VERBOSE_NO_RETURN_NO_STACK_TRACE(true,true,false,false,false,true,false, false),
    VERBOSE_RETURN_ONLY_NO_STACK_TRACE(false,false,true,true,true,true,true, false),
    VERBOSE_EXCEPTIONS_NO_STACK_TRACE(false,false,false,false,false,true,true, false),
    
    TERSE_NO_STACK_TRACE(true,false,true,false,false,true,false, false),
    TERSE_NO_RETURN_NO_STACK_TRACE(true,false,false,false,false,true,false, false),
    TERSE_RETURN_ONLY_NO_STACK_TRACE(false,false,true,false,false,true,false, false),
    TERSE_EXCEPTIONS_NO_STACK_TRACE(false,false,false,false,false,true,false, false),
    TERSE_RETURN_VALUE_ONLY_NO_STACK_TRACE(false,false,true,false,true,true,false, false),
    
    TERSE_WITH_VERBOSE_EXCEPTIONS_NO_STACK_TRACE(true,false,true,false,false,true,true, false),
    TERSE_NO_RETURN_WITH_VERBOSE_EXCEPTIONS_NO_STACK_TRACE(true,false,false,false,false,true,true, false),
    TERSE_RETURN_ONLY_WITH_VERBOSE_EXCEPTIONS_NO_STACK_TRACE(false,false,true,false,false,true,true, false), 
    TERSE_RETURN_VALUE_ONLY_WITH_VERBOSE_EXCEPTIONS_NO_STACK_TRACE(false,false,true,false,true,true,true, false),
    
    
    
    /**
     * All flags are false, and getMethodInfo returns null.
     */
    NONE(false,false,false,false,false,false,false, false) {
        @Override
        MethodInfo getMethodInfo(LogProxy<?> logProxy,Method method,boolean nonOverloaded)
        {
            return null;
        }
    },
    ;

    private TraceType(boolean showInvoke,boolean showInvokeArgs,
            boolean showReturn,boolean showReturnArgs,boolean showReturnValue,
            boolean showException,boolean showExceptionArgs, boolean showStackTrace) {
        mShowInvoke=showInvoke;
        mShowInvokeArgs=showInvokeArgs;
        mShowReturn=showReturn;
        mShowReturnArgs=showReturnArgs;
        mShowReturnValue=showReturnValue;
        mShowException=showException;
        mShowExceptionArgs=showExceptionArgs;
        mShowStackTrace=showStackTrace;
    }

    boolean mShowInvoke;
    boolean mShowInvokeArgs;
    boolean mShowReturn;
    boolean mShowReturnArgs;
    /**
     * Not read directly by LogProxy: getMethodInfo folds it, together with the return type and
     * RedactReturn, into MethodInfo.mShowReturnValue.
     */
    private boolean mShowReturnValue;
    boolean mShowException;
    boolean mShowExceptionArgs;
    boolean mShowStackTrace; 

    private String getPrefix(LogProxy<?> logger,Method method,boolean showArgs)
    {
        // Example: for primary type Foo and method bar(int) with arguments hidden, the prefix is
        // "Foo.bar(...". With arguments shown it is "Foo.bar(", and LogProxy appends the arguments
        // after it.
        String sig=logger.getPrimaryType().getSimpleName()+"."+method.getName()+"(";
        if (!showArgs&&method.getParameterTypes().length!=0)
            sig=sig+"...";
        return sig;
    }

    MethodInfo getMethodInfo(LogProxy<?> logger,Method method,boolean nonOverloaded)
    {
        MethodInfo methodInfo=new MethodInfo();
        methodInfo.mInvokePrefix=getPrefix(logger,method,mShowInvokeArgs);
        methodInfo.mInvokeSuffix=")";
        methodInfo.mReturnPrefix=getPrefix(logger,method,mShowReturnArgs);
        // Example: a void method, or one marked RedactReturn, gets false here and the suffix ")
        // returned" with no trailing space.
        methodInfo.mShowReturnValue=mShowReturnValue&&method.getReturnType()!=void.class&&method.getAnnotation(RedactReturn.class)==null;
        methodInfo.mReturnSuffix=methodInfo.mShowReturnValue?") returned ":") returned";
        methodInfo.mExceptionPrefix=getPrefix(logger,method,mShowExceptionArgs);
        methodInfo.mExceptionSuffix=") threw ";
        methodInfo.mTraceType=this;
        Annotation[][] paraAnnotations=method.getParameterAnnotations();
        methodInfo.mShowArgument=new boolean[paraAnnotations.length];
        // Parameters are walked from last to first. Each parameter is shown unless one of its
        // annotations is Redact.
        for (int paraIndex=paraAnnotations.length;--paraIndex>=0;)
        {
            methodInfo.mShowArgument[paraIndex]=true;
            Annotation[] annotations=paraAnnotations[paraIndex];
            for (int ii=annotations.length;--ii>=0;)
            {
                if (annotations[ii] instanceof Redact)
                {
                    methodInfo.mShowArgument[paraIndex]=false;
                    break;
                }
            }
        }
        return methodInfo;
    }
    
    /**
     * Per-method snapshot built once by getMethodInfo and read by LogProxy on every traced call.
     */
    static class MethodInfo
    {
        TraceType mTraceType;
        String mInvokePrefix;
        String mInvokeSuffix;
        String mReturnPrefix;
        String mReturnSuffix;
        String mExceptionPrefix;
        String mExceptionSuffix;
        boolean[] mShowArgument;
        boolean mShowReturnValue;
    }
}
