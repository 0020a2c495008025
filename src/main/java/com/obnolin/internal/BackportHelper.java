/*
 * Declares a final class with no fields or methods, so it carries no behavior.
 */
package com.obnolin.internal;

public final class BackportHelper {}
