package com.mimevex.codegen;

import java.util.ArrayList;

public class FragmentBuilder {

	private String prefix;
	private ArrayList parts;
	private StringBuffer buffer = new StringBuffer();

	/**
	 * Refills the kept buffer with the prefix and parts, so each call gives the same text.
	 */
	public String toString() {
		buffer.setLength(0);
		buffer.append(prefix);

		appendParts(parts);
		return buffer.toString();
	}

	/**
	 * Nested lists are flattened depth-first.
	 */
	public void appendParts(ArrayList parts) {
		for (int i = 0; i < parts.size(); i++) {
			if (parts.get(i) instanceof ArrayList) {
				appendParts((ArrayList) parts.get(i));
			} else {
				buffer.append(parts.get(i).toString());
			}
		}
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public void setParts(ArrayList parts) {
		this.parts = parts;
	}
}
