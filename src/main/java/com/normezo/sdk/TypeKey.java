/*
 * Identifies a class by name, with equality and hashing on that name alone. The string constructor
 * drops a leading SdkContextHolder.packageName, so with package "a.b" the name "a.b.Main" becomes
 * ".Main". The Class constructor leaves trimming to ShareUtils.stripPackagePrefix.
 */
package com.normezo.sdk;

final class TypeKey implements Comparable<Object> {
	
	private String name;

	@Override
	public int compareTo(Object other) {
		return compareName((TypeKey) other);
	}

	TypeKey(Class<?> theClass) {
		name = ShareUtils.stripPackagePrefix(theClass.getName());
	}

	TypeKey(String name) {
		this.name = name;
		if (SdkContextHolder.packageName != null && this.name.startsWith(SdkContextHolder.packageName)) {
			this.name = this.name.substring(SdkContextHolder.packageName.length());
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		TypeKey other = (TypeKey) obj;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}

	String getName() {
		return name;
	}

	// The name, as it is appended into SQL as a filter value.
	@Override
	public String toString() {
		return name;
	}

	/**
	 * Returns 0 for equal names, 1 when the other name contains this one (this "Main", other
	 * "ui.MainView"), and -1 otherwise. compareTo casts its argument to TypeKey and delegates
	 * here.
	 */
	public int compareName(TypeKey key) {
		if (key.getName().equals(name)) {
			return 0;
		} else if (key.getName().indexOf(name) != -1) {
			return 1;
		}
		return -1;
	}
}
