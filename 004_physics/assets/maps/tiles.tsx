<?xml version="1.0" encoding="UTF-8"?>
<tileset version="1.10" name="tiles" tilewidth="32" tileheight="32" tilecount="17" columns="8">
 <image source="tiles.png" width="256" height="96"/>
 <tile id="3"><properties><property name="powerupType" value="ICE"/></properties></tile>
 <tile id="4"><properties><property name="powerupType" value="SPEED"/></properties></tile>
 <tile id="5"><properties><property name="groceryType" value="CARROT"/></properties></tile>
 <tile id="6"><properties><property name="groceryType" value="BREAD"/></properties></tile>
 <tile id="7"><properties><property name="groceryType" value="STEAK"/></properties></tile>
 <tile id="8"><properties><property name="groceryType" value="DONUT"/></properties></tile>
 <tile id="9"><properties><property name="customerType" value="normal"/></properties></tile>
 <tile id="10"><properties><property name="customerType" value="angry"/></properties></tile>
 <tile id="11"><properties><property name="customerType" value="thief"/></properties></tile>
 <tile id="12"><properties><property name="customerType" value="crowd"/><property name="crowdNumber" type="int" value="1"/></properties></tile>
 <tile id="13"><properties><property name="crowd" type="bool" value="true"/><property name="crowdNumber" type="int" value="1"/></properties></tile>
 <tile id="16"><objectgroup><object id="1" x="0" y="0"><polygon points="0,0 32,0 0,32"/></object></objectgroup></tile>
</tileset>
