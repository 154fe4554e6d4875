// Stand-in for Umeng social's SocializeEntity: the shared item, known by its descriptor.
package com.umeng.socialize.bean;

public class SocializeEntity {
	public final String descriptor;

	public SocializeEntity(String descriptor) {
		this.descriptor = descriptor;
	}
}
