package id.telkomsel.tbike.activity;

/**
 * A class with no fields, methods or supertype other than Object.
 */
public class SkuActivity {
}
