/*
 * Generic base for proxies that run hooks around calls to traced interface methods. On the first
 * getProxy call, init walks the declared methods of each proxied interface, skipping those that
 * match Object methods or are declared by Access. For each distinct signature it asks the subclass
 * for one INFO, telling it whether the method name is unique. invoke looks up that INFO: methods
 * without one go straight to DynamicProxy, while the others call onInvoke, then the target, then
 * onReturn, or onException followed by a rethrow.
 */
package com.brivero.log;

import com.brivero.utils.DynamicProxy;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public abstract class TraceProxy<T,INFO> extends DynamicProxy<T>
{
    public TraceProxy(T target,Class<?>... extraInterfaces)
    {
        super(target,extraInterfaces);
    }
   
    /**
     * Filled only by init. A missing or null entry means the method passes through untraced.
     */
    private Map<Method,INFO> mMethodInfo=new HashMap<Method,INFO>();

    private boolean mInitialized;
    
    protected abstract INFO getMethodInfo(Method method,boolean nonOverloaded);

    @Override
    public T getProxy()
    {
        // Lazy setup ensures the map is filled before any proxy is handed out.
        if (!mInitialized)
            init();
        return super.getProxy();
    }
    
    protected void init()
    {
        // init runs only once; a second direct call throws IllegalStateException.
        if (mInitialized)
            throw new IllegalStateException();
        mInitialized=true;
        Set<String> seenNames=new HashSet<>();
        // names that occur only once among the traced methods
        Set<String> nonOverloadedNames=new HashSet<>();
        // Keyed by METHOD_COMPARATOR, so methods the comparator treats as equal, even from
        // different interfaces, collapse onto the first one seen.
        Map<Method,Method> methodMap=new TreeMap<>(DynamicProxy.METHOD_COMPARATOR);
        Map<Method,Method> dupMethods=new HashMap<>();
        Class<?>[] interfaces=getInterfaces();
        for (Class<?> clazz: interfaces)
        {
            Method[] methods=clazz.getDeclaredMethods();
            for (Method method: methods)
            {
                if (sObjectMethods.contains(method))
                    continue;
                if (method.getDeclaringClass()==Access.class)
                    continue;
                // Name uniqueness is counted only for the first method of each signature. foo()
                // declared in two interfaces stays non-overloaded, but foo() together with
                // foo(int) removes "foo".
                if (!methodMap.containsKey(method))
                {
                    methodMap.put(method,method);
                    String methodName=method.getName();
                    if (seenNames.contains(methodName))
                        nonOverloadedNames.remove(methodName);
                    else
                    {
                        seenNames.add(methodName);
                        nonOverloadedNames.add(methodName);
                    }
                } else
                    dupMethods.put(method,methodMap.get(method));
            }
        }
        for (Method method: methodMap.keySet())
            mMethodInfo.put(method,getMethodInfo(method,nonOverloadedNames.contains(method.getName())));
        // Each duplicate Method object reuses the INFO of its first equal method, so it also has a
        // map entry.
        for (Map.Entry<Method,Method> ee: dupMethods.entrySet())
            mMethodInfo.put(ee.getKey(),mMethodInfo.get(ee.getValue()));
    }

    @Override
    public Object invoke(Object proxy,Method method,Object[] args) throws Throwable
    {
        INFO info=mMethodInfo.get(method);
        if (info==null)
            return super.invoke(proxy,method,args);
        onInvoke(info,args);
        Object retVal;
        try
        {
            retVal=invokeOnTarget(info,method,args);
        } catch (Throwable t){
            onException(info,args,t);
            // The hook only observes; the original throwable is rethrown unchanged.
            throw t;
        }
        onReturn(info,args,retVal);
        return retVal;
    }
    
    protected Object invokeOnTarget(INFO info,Method method,Object[] args) throws Throwable
    {
        // The default forwards to the wrapped target. Subclasses may override this to use INFO.
        return super.invoke(getTarget(),method,args);
    }

    protected void onInvoke(INFO info,Object[] args)
    {

    }
    
    protected void onException(INFO info,Object[] args,Throwable t)
    {
    }

    protected void onReturn(INFO info,Object[] args,Object retVal)
    {
    }

    private static final Set<Method> sObjectMethods;
    static
    {
        // Public methods of Object, held under the same comparator, so interface methods that the
        // comparator matches to one of them are skipped by init.
        sObjectMethods=new TreeSet<Method>(METHOD_COMPARATOR);
        Method[] methods=Object.class.getMethods();
        for (Method m: methods)
            sObjectMethods.add(m);
    }

}
