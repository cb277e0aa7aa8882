/*
 * Builds a STANDARD Descriptor2 sized from a new Schema's elements; a blank name logs an error and
 * returns null.
 */
package unnamed;

public abstract class SchemaFactory {
   public static Descriptor2 buildDescriptor(String name, ElementDescriptor[] parameters) {
      if (!Strings.isBlank(name)) {
         Schema schema = new Schema(name);
         return new Descriptor2(name, DescriptorKinds.STANDARD, schema.elements.size(), Arrays2.toList(parameters), schema);
      } else {
         Log2.error("Blank serial names are prohibited");
         return null;
      }
   }
}
