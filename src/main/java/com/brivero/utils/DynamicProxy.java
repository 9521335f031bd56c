package com.brivero.utils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Wraps an object implementing one or more interfaces in a
 * {@link java.lang.reflect.Proxy} that delegates every call to the object.
 * <p>
 * The following object implements the Foo interface and forwards its calls
 * to fooObject:
 * <blockquote>
 * 
 * <pre class="code">
 * new DynamicProxy<Foo>(fooObject, Foo.class).getProxy()
 * </pre>
 * 
 * </blockquote>
 * 
 * @param
 *            <T>
 *            The type that will be delegated to.
 */
public class DynamicProxy<T> 
implements InvocationHandler
{
    /**
     * Returns an array containing classes of all interfaces implemented by the
     * given classes and their base classes and interfaces. The returned value is
     * suitable for the second argument to
     * {@link java.lang.reflect.Proxy#newProxyInstance
     * Proxy.newProxyInstance(...)}.
     */
    public static Class<?>[] getInterfaces(Class<?>... iface)
    {
        // LinkedHashSet keeps first-seen order and drops interfaces reached through several paths.
        // For example, {A, B} where both extend C gives [A, C, B].
        Set<Class<?>> result = new LinkedHashSet<Class<?>>();
        for (Class<?> target : iface)
            addInterfaces(target, result);
        return result.toArray(new Class<?>[result.size()]);
    }
    
    public static <T> T newEmptyProxy(Class<T> primary, Class<?>... ifaces)
    {
        // A null ifaces gives a one-element array. The copy loop then never runs, so ifaces is not
        // dereferenced.
        Class<?>[] interfaces = new Class<?>[ifaces == null ? 1 : ifaces.length + 1];
        interfaces[0] = primary;
        // Copies in reverse, and primary stays at index 0. For example, ifaces {A, B} gives
        // {primary, A, B}.
        for (int i = interfaces.length; --i >= 1; )
            interfaces[i] = ifaces[i - 1];
        return (T)newEmptyProxy(interfaces);
    }
    
    
    /**
     * Make a proxy implementing specified interaces that contains no data and
     * no-op for all operations.
     */
    public static Object newEmptyProxy(Class<?>[] interfaces)
    {
        // The first interface supplies the class loader, so an empty array throws
        // ArrayIndexOutOfBoundsException.
        return Proxy.newProxyInstance(
            interfaces[0].getClassLoader(), 
            interfaces,
            EMPTY_INVOCATION_HANDLER);
    }
    
    
    /**
     * Construct a proxy for the specified object and interfaces.
     * 
     * @param primaryTarget
     *            the object to delegate to.
     * @param iface
     *            implemented interfaces. If none are specified, then all
     *            interfaces implemented by primaryTarget and its base classes
     *            and interfaces will be included. If exactly one interface is
     *            specified then {@link #getPrimaryType()} will return that
     *            interface.
     */
    public DynamicProxy(T primaryTarget, Class<?>... iface)
    {
        // 1. Combine nested DynamicProxy objects.
        // 2. Initialize primary type
        Class<?> primaryType = null;
        Object actualTarget = primaryTarget;
        // A target that is itself one of these proxies is unwrapped through the Access call. Its
        // primary type and primary target are taken, but mTarget below remains the outer proxy, so
        // calls still pass through it.
        if (primaryTarget instanceof Access)
        {
            Holder holder = new Holder();
            ((Access)primaryTarget).getDynamicProxy(holder);
            primaryType = holder.mDynamicProxy.mPrimaryType;
            actualTarget = holder.mDynamicProxy.mPrimaryTarget;
        }
        else if (iface.length == 1)
        {
            primaryType = iface[0];
        }
        this.mPrimaryTarget = actualTarget;
        
        // Expand list of interfaces to include inherited interfaces
        Class<?>[] interfaces = iface != null && iface.length != 0 ? iface 
            : getInterfaces(primaryTarget.getClass());
            
        // A single interface becomes the primary type. With several, the target's concrete class
        // is used.
        if (primaryType == null)
        {
            if (interfaces.length == 1)
                primaryType = interfaces[0];
            else
                primaryType = primaryTarget.getClass();
        }
        
        // Finish initialization based on expanded list of interfaces
        this.mPrimaryType = primaryType;
        this.mTarget = primaryTarget;
        this.mInterfaces = interfaces;
            
        if (primaryTarget == null)
            throw new NullPointerException("no target");
        if (interfaces.length == 0)
            throw new IllegalArgumentException("no interfaces");
        
        // Verify that all interfaces are actually supported
        for (Class<?> iFace : interfaces)
        {
            if (!iFace.isInterface())
                throw new IllegalArgumentException(iFace.getName() + " is not an interface");
            // Every listed interface must be implemented by the target, so reflective delegation
            // in invoke always finds a matching method.
            if (!iFace.isInstance(primaryTarget))
                throw new IllegalArgumentException(primaryTarget.getClass().getName() + " does not implement " + iFace.getName());
        }
        
        // Implement Access interface to ensure that we are able to locate 
        // DynamicProxy instance when a proxy instance is cast away.
        List<Class<?>> list = new ArrayList<Class<?>>(interfaces.length + 1);
        for (Class<?> iFace : interfaces)
            list.add(iFace);
        // Access lets a later constructor recover this handler from the proxy. It is added only
        // when absent, because Proxy.newProxyInstance rejects repeated interfaces.
        if (!list.contains(Access.class))
            list.add(Access.class);
        
        Class<?>[] iFaces = list.toArray(new Class<?>[list.size()]);
        // All interfaces must be visible from the target's class loader, or from this class's
        // loader when the target's class comes from the bootstrap loader.
        ClassLoader loader = primaryTarget.getClass().getClassLoader();
        if (loader == null)
            loader = DynamicProxy.class.getClassLoader();
        this.mProxy = (T)Proxy.newProxyInstance(loader, 
            iFaces, this);
    }
    
    /**
     * Interface type of object
     */
    public Class<?> getPrimaryType()
    {
        return this.mPrimaryType;
    }
    
    /**
     * Returns the proxy instance that forwards its calls to the target.
     */
    public T getProxy()
    {
        return this.mProxy;
    }
    
    /**
     * Returns the object that all proxied calls are delegated to.
     */
    public T getTarget()
    {
        return this.mTarget;
    }
    
    
    
    /**
     * The innermost object wrapped when proxies are nested; otherwise the
     * target itself.
     */
    public Object getPrimaryTarget()
    {
        return this.mPrimaryTarget;
    }
    
    /**
     * Array of interfaces implemented by the proxy, either as specified or as
     * collected from the target's class hierarchy.
     */
    public Class<?>[] getInterfaces()
    {
        return this.mInterfaces;
    }
    
    
    /**
     * Invoke specified method by delegating to {@link #getTarget()}.
     */
    @Override
    public Object invoke(Object proxy, final Method method, final Object[] args)
        throws Throwable
    {
        // Return a reference to the owner object when requested
        if ((method.getDeclaringClass() == Access.class))
        {
            // Access calls are answered here before delegation, so the target never needs to
            // implement Access. The single argument must be a Holder, which receives this handler.
            if (args[0] == null)
                throw new NullPointerException();
            if (!(args[0] instanceof Holder))
                throw new IllegalArgumentException();
            
            ((Holder)args[0]).mDynamicProxy = this;
            return null;
        }
        
        // Invoke method on target
        try
        {
            // args is null for no-argument methods, and Method.invoke accepts null as an empty
            // argument list.
            return method.invoke(this.mTarget, args);
        }
        catch (InvocationTargetException e)
        {
            // Unwrapping lets callers see the target's own exception. A checked exception the
            // interface does not declare still reaches callers as UndeclaredThrowableException.
            throw e.getTargetException();
        }
    }
    
    
    
    
    /**
     * Implemented by every proxy this class makes: getDynamicProxy puts the proxy's DynamicProxy
     * into the holder.
     */
    public interface Access
    {
        void getDynamicProxy(Holder holder);
    }

    /**
     * Receives a proxy's DynamicProxy through {@link Access#getDynamicProxy}.
     */
    public static class Holder
    {
        private DynamicProxy<?> mDynamicProxy;
    }

    private Class<?> mPrimaryType;
    private Object mPrimaryTarget;
    private T mTarget;
    private T mProxy;
    private Class<?>[] mInterfaces;
    
    
    
    
    /**
     * Every call returns null. Proxy turns a null return into NullPointerException for methods
     * with a primitive return type.
     */
    public static final InvocationHandler EMPTY_INVOCATION_HANDLER = new InvocationHandler()
    {
        public Object invoke(Object proxy, Method method, Object[] args)
            throws Throwable
        {
         // Return a reference to the owner object when requested
            if ((method.getDeclaringClass() == Access.class))
            {
                if (args[0] == null)
                    throw new NullPointerException();
                if (!(args[0] instanceof Holder))
                    throw new IllegalArgumentException();
                
                // An empty proxy reports no owning DynamicProxy.
                ((Holder)args[0]).mDynamicProxy = null;
                return null;
            }

            return null;
        }
    };
    
    
    
    
    /**
     * Orders methods by name, then parameter type names, then parameter count, then return type
     * name, and then by declaring class. For example, foo(int) sorts before foo(int, String).
     */
    public static final Comparator<Method> METHOD_COMPARATOR = new Comparator<Method>()
    {

        @Override
        public int compare(Method first, Method second)
        {
            int i = first.getName().compareTo(second.getName());
            if (i != 0) return i;
            
            Class<?>[] firstParams = first.getParameterTypes();
            Class<?>[] secondParams = second.getParameterTypes();

            for (int n = 0; n < Math.min(firstParams.length, secondParams.length); ++n)
            {
                i = firstParams[n].getName().compareTo(secondParams[n].getName());
                if (i != 0)
                    return i;
            }
            i = firstParams.length - secondParams.length;
            if (i != 0)
                return i;
            
            i = first.getReturnType().getName().compareTo(second.getReturnType().getName());
            if (i != 0) return i;
            
            if (first.getDeclaringClass() == second.getDeclaringClass())
                return 0;
            // A supertype's method sorts before the same signature declared in a subtype.
            if (first.getDeclaringClass().isAssignableFrom(second.getDeclaringClass()))
                return -1;
            if (second.getDeclaringClass().isAssignableFrom(first.getDeclaringClass()))
                return 1;

            return System.identityHashCode(first.getDeclaringClass()) - 
                System.identityHashCode(second.getDeclaringClass());
        }
        
    };
    
    private static void addInterfaces(Class<?> target, Set<Class<?>> result)
    {
        // Recursion stops at Object. Interfaces never recurse into getSuperclass, which returns
        // null for them.
        if (target == Object.class)
            return;
        if (target.isInterface())
            result.add(target);
        // Direct interfaces are added before recursing, so each level precedes its own
        // super-interfaces.
        Class<?>[] intfs = target.getInterfaces();
        for (Class<?> subIFace : intfs)
            result.add(subIFace);
        
        for (Class<?> subIFace : intfs)
            addInterfaces(subIFace, result);
        if (!target.isInterface())
            addInterfaces(target.getSuperclass(), result);
    }
    
}
