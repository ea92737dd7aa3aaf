package com.ad4screen.sdk.a.a;

/**
 * Stand-in for the Ad4Screen SDK's press action of a template button (plain); TemplateHelper only
 * passes it on.
 */
public class d {
}
