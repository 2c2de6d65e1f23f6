/*
 * Empty abstract base type that declares no fields or methods.
 */
package com.renbelor.model;

public abstract class DataObject {

}
