package com.privelor.go7.entity;

/**
 * An option of the threshold picker.
 */
public class PickData {
}
