/*
 * Creates and caches at most one content holder per holder class, each shown inside the parent
 * container registered for that class. Callers first call addMap to register a parent for a class.
 * get then builds the holder by reflection on first use, caches it, and attaches its view to the
 * parent whenever it is detached. destory empties the parents of every created holder, destroys
 * those holders and clears both maps, so every class must be registered again afterwards.
 */
package com.bravolin.base.common.holder;

import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class HolderManager {
    private ArrayMap<Class, ViewGroup> parentMap;
    private ArrayMap<Class, BaseContentHolder> holderMap;

    public HolderManager() {
        parentMap = new ArrayMap<>();
        holderMap = new ArrayMap<>();
    }

    /**
     * Registering the same class again replaces its parent. A holder that is already cached stays
     * where it is until its view is detached.
     */
    public HolderManager addMap(ViewGroup parentView, Class<? extends BaseContentHolder> cls) {
        parentMap.put(cls, parentView);
        return this;
    }

    /**
     * A reflection failure makes this return null without caching anything, so the next call tries
     * to create the holder again.
     */
    public <T extends BaseContentHolder> T get(Class<T> cls) {
        BaseContentHolder holder = holderMap.get(cls);
        if (holder == null) {
            holder = getHolder(cls);
            if (holder == null) {
                return null;
            }
            holderMap.put(cls, holder);
        }
        View view = holder.getContentView();
        // Attaching only when there is no parent lets repeated get calls reuse the view without
        // adding it twice.
        if (view.getParent() == null) {
            parentMap.get(cls).addView(view);
        }
        return (T) holder;
    }

    public void destory() {
        int len = holderMap.size();
        // Walks the holders that were actually created, by index; registered classes that were
        // never created are skipped here and dropped by clear.
        for (int i = 0; i < len; i++) {
            BaseContentHolder holder = holderMap.valueAt(i);
            parentMap.get(holderMap.keyAt(i)).removeAllViews();
            holder.destory();
        }
        holderMap.clear();
        parentMap.clear();
    }


    /**
     * Needs a public constructor that takes exactly one ViewGroup, because getConstructor finds
     * only public constructors. An unregistered class throws, while any reflection failure is
     * printed and returns null.
     */
    private <T extends BaseContentHolder> T getHolder(Class<T> t) {
        ViewGroup parentView = parentMap.get(t);
        if (parentView == null) {
            throw new RuntimeException("没有调用addMap注册Holder和父控件的映射");
        }

        try {
            Constructor<T> constructor = t.getConstructor(ViewGroup.class);
            return constructor.newInstance(parentView);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    public <T extends BaseContentHolder> boolean isParentAdded(Class<T> t) {
        return parentMap.get(t) != null;
    }
}
