/*
 * Parcels a BaseInfo subclass by reflection, writing and reading its @JSONField fields without
 * hand-written Parcelable code. Both directions climb the class chain only while the superclass is
 * itself a ParcelableInfo, then handle the current class's declared fields, so parent-class fields
 * come first. Fields declared on BaseInfo, such as message and status, are therefore not parceled.
 * Parcel values are positional, so readFromParcel must follow exactly the field order and type
 * branches of writeToParcel. Subclasses supply the Creator through getCreator.
 */
package com.solririo.measure.datacenter;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;
import java.util.ArrayList;

public abstract class ParcelableInfo extends BaseInfo implements Parcelable {
	
	@Override
	public int describeContents() {
		return 0;
	}

	protected void readFromParcel(Parcel source) {
		// Reads from the runtime class upward, mirroring writeToParcel(Parcel, int).
		readFromParcel(getClass(),source);
	}
	
	protected void readFromParcel(Class<?> currentClass,Parcel source){
		if(currentClass == null || source == null)return;
		Class<?> superClass  = currentClass.getSuperclass();
		if(superClass != null){
			try{
				// asSubclass throws ClassCastException when the superclass is not a
				// ParcelableInfo, which skips the recursion and stops the climb.
				superClass.asSubclass(ParcelableInfo.class);
				readFromParcel(superClass,source);
			}catch(Exception e){
				//如果父类不是Parcelable成员定义就不由此处处理了
			}
			Field[] myFields = currentClass.getDeclaredFields();
			for(Field field:myFields){				
				//说明当前成员被装饰了
				try {
					// Unannotated fields are neither written nor read.
					if(field.isAnnotationPresent(JSONField.class)){
						Class<?> fieldType = field.getType();
						field.setAccessible(true);
						if(fieldType.equals(int.class) || fieldType.equals(Integer.class)){
							field.set(this,source.readInt());
						}else if(fieldType.equals(long.class) || fieldType.equals(Long.class)){
							field.set(this,source.readLong());
						}else if(fieldType.equals(double.class) || fieldType.equals(Double.class)){
							field.set(this,source.readDouble());
						}else if(fieldType.equals(boolean.class) || fieldType.equals(Boolean.class)){
							//说明是boolean类型
							field.set(this,source.readInt()  == 1);
						}else if(fieldType.equals(String.class)){
							//说明是String类型
							field.set(this,source.readString());
						}else if(fieldType.equals(ArrayList.class)){
							//说明是集合数据类型
							String fullClassName = field
									.getGenericType().toString();
							// The element class is parsed from the generic type text, so
							// "java.util.ArrayList<com.example.Item>" gives "com.example.Item",
							// whose class loader then rebuilds the elements.
							String genericClassName = fullClassName.substring(
									fullClassName.indexOf('<') + 1,
									fullClassName.indexOf('>'));
							// Lists whose element type is a type variable, or a class that can't be
							// loaded by name, are read with this class's loader.
							if(genericClassName.equals("T")){//说明是自定义泛型
								field.set(this,source.readArrayList(getClass().getClassLoader()));
								continue;
							}
							try {
								Class<?> genericClass = Class.forName(genericClassName);
								field.set(this,source.readArrayList(genericClass
										.getClassLoader()));
							} catch (ClassNotFoundException e) {
								field.set(this,source.readArrayList(getClass().getClassLoader()));
							}
						}else if(Parcelable.class.isAssignableFrom(fieldType)){
							// The field's declared type supplies the class loader for the nested
							// Parcelable.
							field.set(this,source.readParcelable(fieldType
									.getClassLoader()));
						}
					}
				} catch (IllegalAccessException e) {
					// A failing field is logged and skipped, and reading continues with the next
					// field.
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	protected void writeToParcel(Class<?> currentClass,Parcel dest, int flags){
		if(currentClass == null || dest == null)return;
		Class<?> superClass  = currentClass.getSuperclass();
		if(superClass!= null){
			try{
				superClass.asSubclass(ParcelableInfo.class);
				writeToParcel(superClass,dest,flags);
			}catch(Exception e){
				//如果父类不是Parcelable成员定义就不由此处处理了
			}
			Field[] myFields = currentClass.getDeclaredFields();
			for (Field field : myFields) {
				try {
					if(field.isAnnotationPresent(JSONField.class)){
						Class<?> fieldType = field.getType();
						field.setAccessible(true);
						if(fieldType.equals(int.class) || fieldType.equals(Integer.class)){
							// Wrapper and primitive values are unboxed through the cast, and
							// booleans are written as 1 or 0 to match the read side.
							dest.writeInt((Integer)field.get(this));
						}else if(fieldType.equals(long.class) || fieldType.equals(Long.class)){
							dest.writeLong((Long)field.get(this));
						}else if(fieldType.equals(double.class) || fieldType.equals(Double.class)){
							dest.writeDouble((Double)field.get(this));
						}else if(fieldType.equals(boolean.class) || fieldType.equals(Boolean.class)){
							//说明是boolean类型
							dest.writeInt((Boolean)field.get(this) ? 1 : 0);
						}else if(fieldType.equals(String.class)){
							//说明是String类型
							dest.writeString((String)field.get(this));
						}else if(fieldType.equals(ArrayList.class)){
							//说明是集合数据类型
							dest.writeList((ArrayList<?>) field.get(this));							
						}else if(Parcelable.class.isAssignableFrom(fieldType)){
							dest.writeParcelable((Parcelable)field.get(this), flags);
						}
					}
				} catch (IllegalAccessException e) {
					// A field whose write fails is skipped, and the remaining fields are still
					// written.
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Starting from the runtime class writes the whole eligible chain, superclass fields
		// first.
		writeToParcel(getClass(),dest,flags);
	}
	
	public abstract Parcelable.Creator<? extends ParcelableInfo> getCreator();

}
