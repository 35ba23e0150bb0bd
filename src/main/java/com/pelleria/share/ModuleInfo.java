/*
 * Immutable pair of a module name and a module class, both required non-null by the constructor,
 * with value-based equality, hashing and toString. Equal instances hash alike, so instances can
 * serve as map keys or set members.
 */
package com.pelleria.share;

import kotlin.jvm.internal.Intrinsics;

import java.util.Objects;

public final class ModuleInfo
{
    private final Class moduleClass;
    private final String moduleName;

    public ModuleInfo(String moduleName, Class moduleClass)
    {
        Intrinsics.checkParameterIsNotNull(moduleName, "moduleName");
        Intrinsics.checkParameterIsNotNull(moduleClass, "clz");
        this.moduleName = moduleName;
        this.moduleClass = moduleClass;
    }

    public String getModuleName()
    {
        return moduleName;
    }

    public Class getModuleClass()
    {
        return moduleClass;
    }

    @Override
    public boolean equals(Object obj) {
        if(this != obj) {
            if(obj instanceof ModuleInfo) {
                ModuleInfo moduleInfo = (ModuleInfo)obj;
                // Equal when both the name and the class match.
                if(Objects.equals(moduleName, moduleInfo.moduleName) && Objects.equals(moduleClass, moduleInfo.moduleClass)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode()
    {
        String s = moduleName;
        int i;
        if(s != null)
        {
            i = s.hashCode();
        } else
        {
            i = 0;
        }
        // Standard 31-multiplier combination: a name hash of 5 and a class hash of 7 give 5*31+7 =
        // 162. The null branches match equals, though the constructor rejects nulls.
        int i2 = i * 31;
        Class clz = moduleClass;
        return i2 + (clz == null ? 0 : clz.hashCode());
    }

    @Override
    public String toString()
    {
        return (new StringBuilder()).append("ModuleInfo(moduleName=").append(moduleName).append(", clz=").append(moduleClass).append(")").toString();
    }
}
