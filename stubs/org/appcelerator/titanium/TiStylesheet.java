/*
 * Stand-in for the Titanium host's stylesheet base class.
 */
package org.appcelerator.titanium;

public class TiStylesheet
{
}
