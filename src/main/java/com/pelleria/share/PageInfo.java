/*
 * Value holder for one page: a required name, an optional icon resource, a fragment class and an
 * optional fragment instance. Only the fragment can change after construction. equals and hashCode
 * cover all four fields.
 */
package com.pelleria.share;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Objects;

public final class PageInfo {
    private final String name;
    private final Integer icon;
    private final Class fragmentClz;
    private BaseFragment fragment;

    public PageInfo(String name, Integer icon, Class fragmentClz, BaseFragment fragment) {
        // A null name is rejected with an exception before any field is set.
        Intrinsics.checkParameterIsNotNull(name, "name");
        this.name = name;
        this.icon = icon;
        this.fragmentClz = fragmentClz;
        this.fragment = fragment;
    }

    // Default-arguments constructor: bits 2, 4 and 8 of mask replace icon, fragmentClz and fragment with null
    public PageInfo(String name, Integer icon, Class fragmentClz, BaseFragment fragment, int mask, DefaultConstructorMarker marker) {
        // Bit 1 is ignored, so name is always taken as given; for example, mask 12 keeps icon and
        // sets fragmentClz and fragment to null.
        this(name, (mask & 2) != 0 ? (Integer) null : icon, (mask & 4) != 0 ? (Class) null : fragmentClz, (mask & 8) != 0 ? (BaseFragment) null : fragment);
    }

    public PageInfo(String name, Integer icon, Class fragmentClz) {
        this(name, icon, fragmentClz, null);
    }

    public PageInfo(String name, Integer icon) {
        this(name, icon, null, null);
    }

    public PageInfo(String name) {
        this(name, null, null, null);
    }

    public final String getName() {
        return this.name;
    }

    /**
     * Because equals and hashCode include fragment, setting it changes both, so an instance held
     * in a hash set or used as a map key must not be updated in place.
     */
    public final void setFragment(BaseFragment value) {
        this.fragment = value;
    }

    public final Integer getIcon() {
        return this.icon;
    }

    public final Class getFragmentClz() {
        return this.fragmentClz;
    }

    public final BaseFragment getFragment() {
        return this.fragment;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof PageInfo) {
                PageInfo info = (PageInfo) other;
                if (Objects.equals(this.name, info.name) && Objects.equals(this.icon, info.icon) && Objects.equals(this.fragmentClz, info.fragmentClz) && Objects.equals(this.fragment, info.fragment)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        String name = this.name;
        // Folds the fields in order as result = (result + hash) * 31, with null counting as 0 and
        // the last field added without multiplying; with only name set, the result is
        // name.hashCode() * 29791.
        int result = (name != null ? name.hashCode() : 0) * 31;
        Integer icon = this.icon;
        result = ((icon != null ? icon.hashCode() : 0) + result) * 31;
        Class fragmentClz = this.fragmentClz;
        result = ((fragmentClz != null ? fragmentClz.hashCode() : 0) + result) * 31;
        BaseFragment fragment = this.fragment;
        return result + (fragment != null ? fragment.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "PageInfo(name=" + this.name + ", icon=" + this.icon + ", fragmentClz=" + this.fragmentClz + ", fragment=" + this.fragment + ")";
    }
}
