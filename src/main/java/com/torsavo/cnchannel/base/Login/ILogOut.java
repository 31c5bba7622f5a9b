/*
 * Declares no methods; it only serves as a type.
 */
package com.torsavo.cnchannel.base.Login;

public interface ILogOut {
}
