/*
 * Dispatch key: each value names the listener method that receives the result.
 */
package com.soltato.magic_mvaccine;

/**
 * Which listener callback a MagicResult goes to.
 */
public enum MagicResultType {
    OnSuccess, OnFailure, OnDetected
}
