package app.registry;

// Base of the registries; holds nothing itself.
public class RegistryBase {
}
