package com.evrilin.yixin.entity;

/**
 * 病人
 */
public class Patient {
}
