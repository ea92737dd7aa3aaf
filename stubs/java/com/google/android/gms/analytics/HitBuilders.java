/*
 * Setters chain through the self-typed parameter T, so each returns its own builder class. Values
 * are stored through String.valueOf under their parameter key, beside the "&t" hit type set by the
 * constructor, and build returns a copy that later setters leave unchanged.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Google Analytics SDK hit builders (plain): each builds the map of what was set
 * on it, under the hit parameter names.
 */
public class HitBuilders {

	protected static class HitBuilder<T extends HitBuilder<T>> {

		private final Map<String, String> mParams = new HashMap<String, String>();

		protected HitBuilder(String hitType) {
			mParams.put("&t", hitType);
		}

		@SuppressWarnings("unchecked")
		protected T set(String name, Object value) {
			mParams.put(name, String.valueOf(value));
			return (T) this;
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(mParams);
		}
	}

	public static class AppViewBuilder extends HitBuilder<AppViewBuilder> {

		public AppViewBuilder() {
			super("screenview");
		}
	}

	public static class EventBuilder extends HitBuilder<EventBuilder> {

		public EventBuilder() {
			super("event");
		}

		public EventBuilder setCategory(String category) {
			return set("&ec", category);
		}

		public EventBuilder setAction(String action) {
			return set("&ea", action);
		}

		public EventBuilder setLabel(String label) {
			return set("&el", label);
		}

		public EventBuilder setValue(long value) {
			return set("&ev", value);
		}
	}

	public static class ItemBuilder extends HitBuilder<ItemBuilder> {

		public ItemBuilder() {
			super("item");
		}

		public ItemBuilder setTransactionId(String transactionId) {
			return set("&ti", transactionId);
		}

		public ItemBuilder setName(String name) {
			return set("&in", name);
		}

		public ItemBuilder setSku(String sku) {
			return set("&ic", sku);
		}

		public ItemBuilder setCategory(String category) {
			return set("&iv", category);
		}

		public ItemBuilder setPrice(double price) {
			return set("&ip", price);
		}

		public ItemBuilder setQuantity(long quantity) {
			return set("&iq", quantity);
		}

		public ItemBuilder setCurrencyCode(String currencyCode) {
			return set("&cu", currencyCode);
		}
	}

	public static class TransactionBuilder extends HitBuilder<TransactionBuilder> {

		public TransactionBuilder() {
			super("transaction");
		}

		public TransactionBuilder setTransactionId(String transactionId) {
			return set("&ti", transactionId);
		}

		public TransactionBuilder setAffiliation(String affiliation) {
			return set("&ta", affiliation);
		}

		public TransactionBuilder setRevenue(double revenue) {
			return set("&tr", revenue);
		}

		public TransactionBuilder setTax(double tax) {
			return set("&tt", tax);
		}

		public TransactionBuilder setShipping(double shipping) {
			return set("&ts", shipping);
		}

		public TransactionBuilder setCurrencyCode(String currencyCode) {
			return set("&cu", currencyCode);
		}
	}
}
