/*
 * Pairs a package name with a resource name, printed as "package:name", or as the bare name when
 * no package is given.
 */
package com.norletor.settingsprovider;

public class ResourceID {
	
	private static final String[] DEF_TYPE = { "drawable", "mipmap" };
	
	private String packageName;
	private String resourceName;

	public ResourceID(String packageName, String resourceName) {
		this.packageName = packageName;
		this.resourceName = resourceName;
	}

	@Override
	public String toString() {
		return (packageName != null) ? packageName + ":" + resourceName : resourceName;
	}
}
