/*
 * Keeps two name-keyed stores, one of single values and one of ordered value lists, and serves
 * them both by lookup and by writing them to an Appendable. Callers fill the stores with
 * setParameter and addParameter and then hand the instance to a formatter; clearParameters empties
 * both stores so one instance can be reused. The writing methods return how many characters they
 * appended.
 */
package com.brinorix.util;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

class StringParametersProvider implements StringHelper.IStringParameters,
		StringHelper.IStringFormatter {
	private final Map<String, String> parameters = new HashMap<>();
	private final Map<String, List<String>> parameterLists = new HashMap<>();

	public void clearParameters() {
		this.parameters.clear();
		this.parameterLists.clear();
	}

	public void setParameter(String parameterName, String parameterValue) {
		this.parameters.put(parameterName, parameterValue);
	}

	/**
	 * Creates the list for a name on first use; later calls append to it, keeping insertion order
	 * and duplicates.
	 */
	public void addParameter(String parameterName, String parameterValue) {
		List<String> parameterList = this.parameterLists.get(parameterName);
		if (parameterList == null) {
			parameterList = new LinkedList<String>();
			this.parameterLists.put(parameterName, parameterList);
		}
		parameterList.add(parameterValue);
	}

	@Override
	public String getParameter(String parameterName) {
		return this.parameters.get(parameterName);
	}

	@Override
	public Iterable<String> getParameters(String parameterName) {
		return this.parameterLists.get(parameterName);
	}

	@Override
	public int addParameter(Appendable writer, int startPos, String parameterName)
			throws IOException {
		String parameterValue = this.parameters.get(parameterName);
		// -1 tells a missing name apart from a present empty value, which appends nothing and
		// returns 0.
		if (parameterValue == null)
			return -1;
		writer.append(parameterValue);
		return parameterValue.length();
	}

	@Override
	public int addParameters(Appendable writer, int startPos,
			String parameterName,
			StringHelper.IParametersListener parametersListener)
			throws IOException {
		List<String> parameterList = this.parameterLists.get(parameterName);
		// An unknown list name writes nothing and reports 0 characters, the same as an empty list.
		if (parameterList == null)
			return 0;
		int deltaPos = 0;
		for (String parameterValue : parameterList) {
			// The listener is notified before each value is appended, so it can write its own text
			// ahead of that value's text.
			parametersListener.addingParameter();
			writer.append(parameterValue);
			deltaPos += parameterValue.length();
		}
		return deltaPos;
	}
}
