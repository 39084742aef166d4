/*
 * Declares an empty network class with no fields or methods.
 */
package jp.co.draratro.lfx.anap.network;

public class CommonSocket{
}
