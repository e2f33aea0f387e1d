package com.elnora.ydh.agents.data.bean;

/**
 * The privacy notice handed to SingleDialog's builder; the dialog keeps it but shows its own text.
 */
public class PrivacyContent {
}
